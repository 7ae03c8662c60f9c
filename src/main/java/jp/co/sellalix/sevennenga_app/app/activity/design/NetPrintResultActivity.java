/*
 * Result screen for a print registration, showing the print id, an end date and a QR code image
 * loaded from a URL, all taken from intent extras. Three buttons share one click handler: done and
 * back both finish with RESULT_OK and the same transition, home returns to HomeActivity, and
 * instructions opens a dialog. The status bar filler gets window insets before the views are
 * filled in.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.Target;

import jp.co.sellalix.sevennenga_app.app.activity.BaseActivity;
import jp.co.sellalix.sevennenga_app.app.activity.HomeActivity;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;

import app.ui.dialog.BaseDialogFragment;

import netprint.NetPrintInstructionsDialog;
import jp.co.sellalix.sevennenga_app.R;

public final class NetPrintResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds no members beyond its constructors.
     */
    public static final Companion Companion = new Companion(null);

    private final void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP brings an existing HomeActivity to the front and drops the activities above
        // it, this one included, instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Replaces the default animation with a fixed pair of transition resources.
        overridePendingTransition(2130771980, 2130771981);
    }

    private final void showInstructionsDialog() {
        BaseDialogFragment dialogFragment = new NetPrintInstructionsDialog();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "getSupportFragmentManager(...)");
        // The tag names the fragment in the FragmentManager.
        dialogFragment.show(fragmentManager, "NetPrintInstructionsDialog");
    }

    private final void setupInsets() {
        View statusBarFiller = findViewById(R.id.status_bar_filler);
        // Throws at once if the layout has no status_bar_filler view.
        Intrinsics.checkNotNull(statusBarFiller);
        WindowUtils.applyInsets(this, statusBarFiller);
    }

    @Override
    protected String getScreenName() {
        // Overrides the screen path that BaseActivity asks its subclasses for.
        return "/apps/hdk/printer/seven/number/";
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        int id = view.getId();
        // Nested checks: btn_go_home falls through to goHome, btn_done finishes with a result,
        // btn_instructions opens the dialog, and any other id does nothing.
        if (id != R.id.btn_go_home) {
            if (id != R.id.btn_done) {
                if (id == R.id.btn_instructions) {
                    showInstructionsDialog();
                    return;
                }
                return;
            } else {
                // This matches the back callback, so done and back report the same result with the
                // same transition.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(2130772029, 2130772026);
                return;
            }
        }
        goHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_print_result);
        // Runs before the intent check, so insets are applied even when the screen closes at once.
        setupInsets();
        Intent intent = getIntent();
        // Without an intent there is nothing to show, so the activity closes before any view is
        // bound.
        if (intent == null) {
            finish();
            return;
        }
        String printId = intent.getStringExtra("printId");
        String qrcodeUrl = intent.getStringExtra("qrcodeUrl");
        ((TextView) findViewById(R.id.text_print_id)).setText(printId);
        ((TextView) findViewById(R.id.text_end_date)).setText(getString(R.string.netprint_end_date, intent.getStringExtra("endDate")));
        findViewById(R.id.btn_instructions).setOnClickListener(this);
        findViewById(R.id.btn_go_home).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        ImageView qrCodeView = findViewById(R.id.qr_code_image);
        // Caches the QR image on disk, loads it at full size without downscaling, and fades it in
        // over 100 ms.
        Glide.with(this).load(qrcodeUrl).diskCacheStrategy(DiskCacheStrategy.ALL).override(Target.SIZE_ORIGINAL)
                .transition(DrawableTransitionOptions.withCrossFade(100)).into(qrCodeView);
        // Enabled from the start, so back always ends here with RESULT_OK instead of the default
        // back behaviour.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                NetPrintResultActivity.this.setResult(RESULT_OK);
                NetPrintResultActivity.this.finish();
                NetPrintResultActivity.this.overridePendingTransition(2130772029, 2130772026);
            }
        });
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
