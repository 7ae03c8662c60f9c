/*
 * Shows an HTML guide on taking hand prints and, when opened as the first-time step, asks the user
 * to confirm it. With the asFirstTime extra set, an agree toggle and a done button appear unless
 * the confirmation flag is already stored in default SharedPreferences. Done saves that flag when
 * the toggle is on and finishes with RESULT_OK. Without the extra, the button bar and done button
 * are hidden. On every creation the hand print assets are also downloaded in the background
 * through HandprintSynchronizer.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.OnBackPressedCallback;

import java.io.IOException;

import app.task.ViewLoaderTask;
import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.BaseActivity;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.veltevo.nengacore.webapi.HandprintSynchronizer;

public class HowToUseHandPrintActivity extends BaseActivity implements View.OnClickListener {

    private View hintView;
    private ToggleButton agreeToggle;

    /**
     * Copies the toggle's checked state onto the hint area's selected state so its look follows
     * the checkbox.
     */
    private void setHintSelected(CompoundButton checkBox, boolean isChecked) {
        hintView.setSelected(isChecked);
    }

    /**
     * The flag is written only when the toggle is on, so leaving it off shows the confirmation
     * again on the next first-time launch; RESULT_OK is returned either way.
     */
    private void saveAndFinish() {
        // 保存する
        if (agreeToggle.isChecked()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("designHowToUseHandPrintConfirmed", true);
            editor.apply();
        }

        // 閉じる
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.f_i_e_m_i, R.anim.f_o_e_m_o);
    }

    private void setupWindowInsets() {
        WindowUtils.applyWindowInsets(this, findViewById(R.id.toolbar));
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result of request code 1 to this activity's caller and closes.
        if (requestCode == 1) {
            setResult(resultCode);
            finish();
            overridePendingTransition(R.anim.f_i_e_m_i, R.anim.f_o_e_m_o);
        }
    }

    /**
     * View.OnClickListener
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping anywhere in the hint area flips the toggle, whose change listener then updates
        // the hint's selected state.
        if (id == R.id.hint_layout) {
            agreeToggle.toggle();
        } else if (id == R.id.agree) {
            saveAndFinish();
        } else if (id == R.id.button_close) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.f_i_e_m_i, R.anim.f_o_e_m_o);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use_hand_print);
        setupWindowInsets();

        Intent intent = getIntent();
        boolean asFirstTime = false; // 初回起動扱いの場合true
        if (intent != null) {
            asFirstTime = intent.getBooleanExtra("asFirstTime", false);
        }
        agreeToggle = findViewById(R.id.agree_toggle);
        hintView = findViewById(R.id.hint_layout);

        // html
        TextView textView = findViewById(R.id.html_text);
        textView.setText(Html.fromHtml(getString(R.string.html_for_design_how_to_use_hand_print)));

        View prefButtonBar = findViewById(R.id.bottom_layout);
        View btnDone = findViewById(R.id.agree);
        // When the flag is already stored, the bar is hidden and the hint and toggle get no
        // listeners; the done button is wired in both cases.
        if (asFirstTime) {
            // 初回起動の場合
            // 確認済みならボタンバーを隠す
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs.getBoolean("designHowToUseHandPrintConfirmed", false)) {
                prefButtonBar.setVisibility(View.GONE);
            } else {
                findViewById(R.id.hint_layout).setOnClickListener(this);
                agreeToggle.setOnCheckedChangeListener((button, isChecked) -> setHintSelected(button, isChecked));
            }
            btnDone.setOnClickListener(this);
        } else {
            // 初回起動以外：完了ボタンなし
            prefButtonBar.setVisibility(View.GONE);
            btnDone.setVisibility(View.GONE);
        }
        View closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener(this);
        // Back finishes without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(R.anim.f_i_e_m_i, R.anim.f_o_e_m_o);
            }
        });

        // ハンドプリントを事前にダウンロードしておく
        new ViewLoaderTask<Void,Void,Boolean>(this, getSupportFragmentManager(), null) {
            @Override
            protected Boolean runInBackground(Void... params) throws IOException {
                // Runs as the background part of ViewLoaderTask. The Boolean from
                // downloadHandprints reaches onSuccess, which does nothing with it, so the screen
                // neither waits on nor reacts to the download.
                return new HandprintSynchronizer(getContext(), createApiClient()).downloadHandprints();
            }

            @Override
            protected void onSuccess(Boolean downloaded) {
            }
        }.execute();
    }
}
