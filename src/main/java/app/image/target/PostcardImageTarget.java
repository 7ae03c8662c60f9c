/*
 * Shows Glide-loaded drawables in a PostcardImageView, timing each load from when loading begins
 * so that only slow loads fade in; clearing the request removes the image and any running fade.
 */
package app.image.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.veltevo.nengacore.widget.PostcardImageView;

public class PostcardImageTarget extends CustomViewTarget<PostcardImageView, Drawable> {

    /**
     * Set only in onResourceLoading; if that never ran, it stays 0, the elapsed time is huge, and
     * the image always fades.
     */
    private long startTimeMillis;

    public PostcardImageTarget(PostcardImageView view) {
        super(view);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResourceLoading(Drawable placeholder) {
        super.onResourceLoading(placeholder);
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
        PostcardImageView v = getView();
        v.setImageDrawable(null);
        // Stops a fade still running from an earlier image.
        v.clearImageAnimation();
    }

    public void showDrawable(Drawable drawable, Transition<? super Drawable> transition) {
        PostcardImageView v = getView();
        v.setImageDrawable(drawable);
        // Fade in only when the load took noticeably long
        if ((System.currentTimeMillis() - startTimeMillis) > 50) {
            // Example: loading began at 1000 ms and finished at 1080 ms, so 80 > 50 and the fade
            // runs; finishing at 1030 ms shows the image at once.
            v.fadeInImage(300);
        }
    }
}
