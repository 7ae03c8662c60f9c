/*
 * Shows the error text passed in the "errorMessage" extra. Both the close button and back return
 * RESULT_OK, sliding the screen down as it exits.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.BaseActivity;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;

/**
 * エラー画面。
 * 
 */
public class NetPrintErrorActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
    
        final int id = view.getId();
        // Other views that might use this listener are ignored; only the close button ends the
        // screen.
        if (id == R.id.buttonClose) {
    
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.dummy, R.anim.push_down_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layoutResIDで指定されたレイアウトリソースを画面上に配置します。
        setContentView(R.layout.activity_netprint_error);

        // ウィンドウインセットを適用
        applyWindowInsets();

        final Intent intent = getIntent();
        // With no intent, the screen closes before any view is bound.
        if (intent == null) {
            finish();
            return;
        }
        final String errorMessage = intent.getStringExtra("errorMessage");
        final TextView messageText = findViewById(R.id.messageText);
        messageText.setText(errorMessage);

        final View okButton = findViewById(R.id.buttonClose);
        okButton.setOnClickListener(this);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // This matches the close button exactly, so the caller cannot tell which one the
                // user pressed.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.dummy, R.anim.push_down_out);
            }
        });
    }

    /**
     * ウィンドウインセットを適用する。
     */
    private void applyWindowInsets() {
        WindowUtils.applyWindowInsets(this, findViewById(R.id.layoutRoot));
    }

}
