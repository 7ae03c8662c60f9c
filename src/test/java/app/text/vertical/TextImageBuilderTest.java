package app.text.vertical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.veltevo.nengacore.model.TextArea;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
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
        assertTrue(render(0, "ABCD").getHeight() > render(0, "ABCD").getWidth());
        // Down the card a third line is a third column: the image widens and keeps its height.
        Bitmap down = render(0, "ABCD\nE"), downMore = render(0, "ABCD\nE\nF");
        assertEquals(down.getHeight(), downMore.getHeight());
        assertTrue(downMore.getWidth() > down.getWidth());
        // Across, a third line goes below: the image grows taller and keeps its width.
        Bitmap across = render(1, "ABCD\nE"), acrossMore = render(1, "ABCD\nE\nF");
        assertEquals(across.getWidth(), acrossMore.getWidth());
        assertTrue(acrossMore.getHeight() > across.getHeight());
    }
}
