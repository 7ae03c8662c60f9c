package font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the typeface of a text font face (0 to 4) from the app's assets, fonts/font&lt;face&gt;.ttf.
 */
public class FontLoader {

    private final Context context;

    public FontLoader(Context context) {
        this.context = context;
    }

    public Typeface load(int fontFace) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/font" + fontFace + ".ttf");
    }
}
