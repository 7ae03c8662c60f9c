package app.image.target;

import F0.d_2;

import android.graphics.drawable.Drawable;

import jp.veltevo.nengacore.widget.PostcardImageView;

public class PostcardImageTarget extends d_2 {

    private long startTimeMillis;

    public PostcardImageTarget(PostcardImageView view) {
        super(view);
    }

    @Override
    public void a() {
        super.a();
        // Start of the 50 ms threshold in showDrawable; left unset, it stays 0 and every image
        // fades in.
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
        PostcardImageView v = (PostcardImageView) g();
        v.setImageDrawable(null);
        v.clearImageAnimation();
    }

    public void showDrawable(Drawable drawable, G0.d_2 transition) {
        PostcardImageView v = (PostcardImageView) g();
        v.setImageDrawable(drawable);
        // Fade in only when the load took noticeably long
        if ((System.currentTimeMillis() - startTimeMillis) > 50) {
            // A 60 ms load reaches fadeInImage, while a 40 ms load shows the image at once.
            v.fadeInImage(300);
        }
    }
}
