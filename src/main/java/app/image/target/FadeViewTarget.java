package app.image.target;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class FadeViewTarget extends CustomViewTarget<View, Drawable> {

    private long startTimeMillis;

    public FadeViewTarget(View view) {
        super(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // showDrawable measures elapsed time from the latest of this and the load start; if neither
        // runs, the field stays 0 and every image fades in.
        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onResourceLoading(Drawable placeholder) {
        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        showDrawable(resource, transition);
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        View v = getView();
        v.setBackground(null);
        // Stopping the running fade too keeps a half-faded old image from lingering.
        v.clearAnimation();
    }

    public void showDrawable(Drawable drawable, Transition<? super Drawable> transition) {
        View v = getView();
        v.setBackground(drawable);
        // Fade in only when the load took noticeably long
        if ((System.currentTimeMillis() - startTimeMillis) > 100) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(200);
            v.startAnimation(anim);
        }
    }
}
