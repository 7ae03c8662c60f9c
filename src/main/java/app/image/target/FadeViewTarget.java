package app.image.target;

import F0.d_2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeViewTarget extends d_2 {

    private long startTimeMillis;

    public FadeViewTarget(View view) {
        super(view);
    }

    @Override
    public void a() {
        super.a();
        // showDrawable measures elapsed time from here; if this never runs, the field stays 0 and
        // every image fades in.
        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void e(Drawable errorDrawable) {
    }

    @Override
    public void m(Object resource, G0.d_2 transition) {
        showDrawable((Drawable) resource, transition);
    }

    @Override
    protected void p(Drawable placeholder) {
        View v = g();
        v.setBackground(null);
        // Stopping the running fade too keeps a half-faded old image from lingering.
        v.clearAnimation();
    }

    public void showDrawable(Drawable drawable, G0.d_2 transition) {
        View v = g();
        v.setBackground(drawable);
        // Fade in only when the load took noticeably long
        if ((System.currentTimeMillis() - startTimeMillis) > 100) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(200);
            v.startAnimation(anim);
        }
    }
}
