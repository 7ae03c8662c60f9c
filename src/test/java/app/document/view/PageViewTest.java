/*
 * Tests the editor page and provides builders that other tests reuse. png writes a solid-colour
 * bitmap into the cache dir, and newDocument turns one into a 600x400 landscape template,
 * optionally with image placeholder 7, then saves a new document with it. layOut sizes a PageView
 * to 1080x1600, tap sends a down and an up at one point, and Receiver keeps the last
 * ClickObjectEvent posted on the default EventBus. The tests check which taps post a click, that a
 * new document swaps the template image, and how a text frame's size follows its placeholder.
 */
package app.document.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.event.ClickObjectEvent;
import jp.co.sellalix.sevennenga_app.R;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.DocumentManager;
import jp.veltevo.nengacore.model.ImagePlaceholder;
import jp.veltevo.nengacore.model.Template;
import jp.veltevo.nengacore.model.TextPlaceholder;

/** The editor's page: what it shows for a document and what a tap on it posts. */
@RunWith(RobolectricTestRunner.class)
public class PageViewTest {

    /** A one-colour PNG file. */
    public static File png(Context context, String name, int width, int height, int color) throws IOException {
        // eraseColor fills every pixel, so any pixel read later has exactly this colour.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The name carries the template id, so templates with different ids get separate files;
        // the same name is overwritten on the next call.
        File file = new File(context.getCacheDir(), name);
        // try-with-resources closes the stream even if compress throws; PNG is lossless, so the
        // quality of 100 has no effect on the pixels.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Defaults to a template with the photo frame.
     */
    public static Document newDocument(Context context, long templateId, int color) throws IOException {
        return newDocument(context, templateId, color, true);
    }

    /** A stand-in template: 600x400 in one colour, with or without photo frame 7 of 200x200 at (100, 100). */
    public static Document newDocument(Context context, long templateId, int color, boolean withPhotoFrame) throws IOException {
        Template template = new Template();
        template.setId(templateId);
        // The template's size matches the PNG's pixel size, 600x400.
        template.setWidth(600);
        template.setHeight(400);
        template.setOrientation(Template.LANDSCAPE);
        template.setTemplateImageFile(png(context, "template" + templateId + ".png", 600, 400, color));
        if (withPhotoFrame) {
            template.addImagePlaceholder(new ImagePlaceholder(7, 100, 100, 200, 200));
        }
        DocumentManager manager = new DocumentManager(context);
        Document document = manager.createDocument();
        document.setTemplate(template);
        document.setPaperType(2);
        // Saving before returning gives callers a stored document whose id they can pass on and
        // reload.
        manager.saveDocument(document);
        return document;
    }

    public static class Receiver {
        ClickObjectEvent clicked;

        @Subscribe
        public void onClick(ClickObjectEvent event) {
            clicked = event;
        }
    }

    /**
     * The page gets its content view and document before an exact 1080x1600 measure and layout, so
     * child positions are fixed without a looper pass.
     */
    private static PageView layOut(Activity activity, Document document) {
        PageView page = new PageView(activity);
        activity.setContentView(page);
        page.setDocument(document);
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1600);
        return page;
    }

    /**
     * A down and an up 50 ms apart at the same point, with no move in between.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapOnAPhotoFramePostsItsView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageView page = layOut(activity, newDocument(activity, 1, Color.RED));
        // Clicks on photo frames are enabled before any tap, and child 0 is taken as the photo
        // frame view.
        page.setImagePlaceholderClickable(true);
        View frame = page.getChildAt(0);
        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        try {
            // getLeft and getTop are relative to the page, so this taps the frame's centre in the
            // page's own coordinates.
            tap(page, frame.getLeft() + frame.getWidth() / 2f, frame.getTop() + frame.getHeight() / 2f);
            assertSame(frame, receiver.clicked.element);
            // Cleared so that the next assertion sees only what the second tap posts.
            receiver.clicked = null;
            // 5 px up and left of the frame's corner lies outside it, so no click is expected.
            tap(page, frame.getLeft() - 5, frame.getTop() - 5);
            assertEquals(null, receiver.clicked);
        } finally {
            EventBus.getDefault().unregister(receiver);
        }
    }

    @Test
    public void aDocumentWithAnotherTemplateShowsThatTemplate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageView page = layOut(activity, newDocument(activity, 1, Color.RED));
        // Template 2 is written to its own file, template2.png, filled green.
        page.setDocument(newDocument(activity, 2, Color.GREEN));
        TemplateImageView templateView = page.findViewById(R.id.templateView);
        // refreshImage is called before the drawable is read, so the bitmap reflects the new
        // template.
        templateView.refreshImage();
        Bitmap shown = ((BitmapDrawable) templateView.getDrawable()).getBitmap();
        // The image has one colour throughout, so the pixel at (5, 5) stands for all of it.
        assertEquals(Color.GREEN, shown.getPixel(5, 5));
    }

    @Test
    public void aTextFrameGivenAnotherPlaceholderTakesItsSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Template template = newDocument(activity, 1, Color.RED, false).getTemplate();
        TextPlaceholderView frame = new TextPlaceholderView(activity);
        frame.setTemplate(template);
        // The target is twice the template's 600x400. A 300x100 placeholder is then expected at
        // width 600, and a 150x200 placeholder at 300x400.
        frame.setTargetSize(1200, 800);
        frame.setTextPlaceholder(textPlaceholder(1, 300, 100));
        activity.setContentView(frame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Idling the main looper runs the layout pass, so getWidth returns the laid-out size.
        ShadowLooper.idleMainLooper();
        assertEquals(600, frame.getWidth());
        frame.setTextPlaceholder(textPlaceholder(2, 150, 200));
        ShadowLooper.idleMainLooper();
        assertEquals(300, frame.getWidth());
        assertEquals(400, frame.getHeight());
    }

    /**
     * Each placeholder is centred at (300, 200), the centre of the 600x400 template.
     */
    private static TextPlaceholder textPlaceholder(long id, int width, int height) {
        TextPlaceholder placeholder = new TextPlaceholder(id);
        placeholder.setCenterX(300);
        placeholder.setCenterY(200);
        placeholder.setWidth(width);
        placeholder.setHeight(height);
        return placeholder;
    }
}
