package app.text.vertical;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.veltevo.nengacore.model.TextArea;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextImageBuilderTest {

    private Bitmap render(int direction, String text) {
        TextArea area = new TextArea();
        area.setDocumentDir(RuntimeEnvironment.getApplication().getCacheDir());
        area.setId(direction + 1);
        area.setDirection(direction);
        area.setTextSize(40f);
        area.setFontFace(0);
        area.setTextValue(text);
        return area.createBitmap(RuntimeEnvironment.getApplication());
    }

    @Test
    public void textAreaOfDirectionOneIsDrawnAcrossOtherwiseDownTheCard() {
        Bitmap down = render(0, "ABCD\nEF");
        Bitmap across = render(1, "ABCD\nEF");
        assertTrue(down.getHeight() > down.getWidth());
        assertTrue(across.getWidth() > across.getHeight());
        // Down the card the first line is the right-hand column and reaches its fourth cell; the
        // second line, to its left, stops after two.
        int w = down.getWidth(), h = down.getHeight();
        assertTrue(inked(down, w / 2, h * 3 / 4, w, h));
        assertFalse(inked(down, 0, h * 3 / 4, w / 3, h));
    }

    private static boolean inked(Bitmap b, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (Color.alpha(b.getPixel(x, y)) > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
