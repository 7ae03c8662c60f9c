package res;

import jp.co.sellalix.sevennenga_app.R;

/** Styleable of PostcardImageView, from the generated R. */
public final class HandPrintViewStyleable {
    public static final int[] postcardImageViewStyleable = R.styleable.PostcardImageView;
    public static final int orientation = R.styleable.PostcardImageView_orientation;
    public static final int borderWidth = R.styleable.PostcardImageView_borderWidth;
    public static final int borderColor = R.styleable.PostcardImageView_borderColor;
    public static final int fillColor = R.styleable.PostcardImageView_fillColor;
    public static final int showProgress = R.styleable.PostcardImageView_showProgress;
    public static final int progressSize = R.styleable.PostcardImageView_progressSize;

    private HandPrintViewStyleable() {
    }
}
