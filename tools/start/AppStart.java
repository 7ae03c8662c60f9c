/*
 * Drives the app under Robolectric the way a device and its user would. It writes the server's
 * base URL into the app's preferences, launches the launcher activity, then loops, idling the main
 * looper 50 ms at a time. Each pass takes at most one started activity intent and one started
 * service intent and routes them, pops finishing activities, and reports new dialogs. After 1.5 s
 * without change it saves pending PNGs and performs the next scripted tap. The activity stack, the
 * result requests and the settling fields are shared by these methods across passes.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.StandInWebServer;

/**
 * The README's start: Robolectric plays the Android host. It starts the stand-in server on 127.0.0.1,
 * points the app's server setting at it, lets Robolectric create the real application from the manifest,
 * launches the MAIN/LAUNCHER activity and then does what Android does: it runs the main looper, starts
 * each activity the app asks for, resumes the one below when the top one finishes, prints each activity
 * that comes to the front and each dialog shown, and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Activity controllers in launch order, with the front one last; launch pushes onto it and
     * popFinished removes any that are finishing.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Every DialogFragment and Dialog already reported; it is never cleared, so each instance is
     * printed once even if shown again.
     */
    private final Set<Object> seenDialogs = new LinkedHashSet<>();
    /**
     * Index into the start.taps steps; it advances only when a step is actually performed, so a
     * step whose screen or view is not ready yet is retried at the next settled pause.
     */
    private int nextTap;
    /**
     * Start ids handed to services; pre-incremented, so the first service gets start id 1.
     */
    private int serviceStarts;
    /**
     * Maps a controller launched for a result to {the activity that asked, the intent it asked
     * with}; popFinished removes the entry when that activity finishes.
     */
    private final java.util.Map<ActivityController<? extends Activity>, Object[]> requests = new java.util.HashMap<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final File screens = new File("target/screens");
    /**
     * Numbers the PNG files in order; the third shot of a screen named Main becomes "03-Main.png".
     */
    private int shots;
    /** A screen back in front and the dialogs just shown: their PNGs are taken once laid out and settled, before the next tap. */
    private Activity settling;
    /**
     * Decor view of each newly reported dialog fragment, mapped to its simple class name;
     * insertion order keeps the PNGs in the order the dialogs appeared, and the map is emptied
     * after each settled pause.
     */
    private final java.util.Map<View, String> settlingDialogs = new java.util.LinkedHashMap<>();

    @Test
    public void start() throws Exception {
        StandInWebServer server = new StandInWebServer();
        server.start(0);
        System.out.println("stand-in server: " + server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is stored before any activity of the app is
        // created and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", server.getBaseUrl()).commit();
        // The device: a phone with OpenGL ES 2.0 (Robolectric reports none by default).
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        // Old PNGs are deleted so that the numbered files are only this run's.
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }

        // setPackage limits the query to this app's own MAIN/LAUNCHER activities; when several
        // match, the first one returned is launched.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        String launcher = launchers.get(0).activityInfo.name;
        Class<?> launcherClass;
        try {
            launcherClass = Class.forName(launcher);
        } catch (ClassNotFoundException e) {
            // When the manifest's launcher class cannot be loaded, the run stops the server and
            // returns without failing the test.
            System.out.println("The launcher activity " + launcher + " is not built yet (see the README's list of files left out).");
            server.stop();
            return;
        }
        // An explicit component makes the intent look like the one a home screen would send.
        main.setComponent(new ComponentName(app, launcher));
        launch(launcherClass, main);

        long idleSince = System.currentTimeMillis();
        // The loop ends when start.seconds (default 60) have passed or when nothing has changed
        // for 8000 ms, whichever comes first.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 60) * 1000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - idleSince < 8000) {
            // The device's clock moves on with the wall clock, so delayed messages (the splash's wait) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean changed = false;
            // getNextStartedActivity consumes the intent, so each intent is routed exactly once,
            // at most one per pass.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // An implicit intent is resolved through the package manager; a null result falls
                // through to the action checks below.
                ComponentName target = next.getComponent() != null ? next.getComponent() : next.resolveActivity(app.getPackageManager());
                Activity from = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
                // Also consumed here: it is non-null only when the front activity used
                // startActivityForResult, and it pairs the request with the launched screen.
                ShadowActivity.IntentForResult forResult = from == null ? null : shadowOf(from).getNextStartedActivityForResult();
                if (target != null && target.getPackageName().equals(app.getPackageName())) {
                    launch(Class.forName(target.getClassName()), next);
                    if (forResult != null) {
                        // launch leaves the new controller on top, so that controller is the key
                        // that popFinished later looks up.
                        requests.put(stack.get(stack.size() - 1), new Object[] {from, forResult.intent});
                    }
                } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction()) && from != null) {
                    takePicture(app, from, next);
                } else if (Intent.ACTION_GET_CONTENT.equals(next.getAction()) && from != null) {
                    pickPicture(app, from, next);
                } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()) && !stack.isEmpty()) {
                    answerPermissions(app, stack.get(stack.size() - 1).get(), next);
                } else {
                    System.out.println("intent outside the app: " + next);
                }
                // Any routed intent counts as a change, even one that is only printed, so the idle
                // timer restarts.
                changed = true;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(app, service);
                changed = true;
            }
            // The |= form runs popFinished and reportDialogs on every pass rather than stopping
            // once a change is found.
            changed |= popFinished();
            changed |= reportDialogs();
            // 1.5 s without change counts as settled. The PNGs are taken before the tap, so they
            // show the screen as it was before the next input.
            if (!changed && System.currentTimeMillis() - idleSince > 1500) {
                // A screen that came back to the front is only shot if it is still the front one.
                if (settling != null && !stack.isEmpty() && settling == stack.get(stack.size() - 1).get()) {
                    shot(settling, settling.getClass().getSimpleName());
                }
                settling = null;
                for (java.util.Map.Entry<View, String> dialog : settlingDialogs.entrySet()) {
                    // Dialogs dismissed while settling are skipped, as their views are no longer
                    // attached.
                    if (dialog.getKey().isAttachedToWindow()) {
                        shot(dialog.getKey(), dialog.getValue());
                    }
                }
                settlingDialogs.clear();
                // When tap does nothing, idleSince is left alone, so a step that never becomes
                // possible ends the loop after 8000 ms.
                changed = tap(app);
            }
            if (changed) {
                idleSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        if (!stack.isEmpty()) {
            shot(stack.get(stack.size() - 1).get(), "final");
        }
        System.out.println("front: " + (stack.isEmpty() ? "none" : stack.get(stack.size() - 1).get().getClass().getSimpleName()));
        server.stop();
    }

    /**
     * The user's part: the steps of -Dstart.taps ("Screen:viewIdName,…", by default the introduction's
     * Start button), in order, each once its screen (an activity or a dialog fragment, by simple class
     * name) is in front and has settled: the view with that id is tapped ("#N" taps item N of an alert
     * dialog's list, "viewId#N" item N of that list, "viewId=text" types the text, "viewId@" touches the
     * middle of that view, "BACK" presses Back).
     */
    private boolean tap(Application app) {
        // Steps are read again on each call; with no property set there is one step, pressing
        // btnStart on IntroductionActivity.
        String[] steps = System.getProperty("start.taps", "IntroductionActivity:btnStart").split(",");
        if (stack.isEmpty() || nextTap >= steps.length) {
            return false;
        }
        // Each step must contain a ':'; the part before it names the screen and the part after it
        // is the action.
        String[] step = steps[nextTap].trim().split(":");
        Activity top = stack.get(stack.size() - 1).get();
        // A "#N" step does not check the screen name; it always acts on the latest dialog.
        if (step[1].startsWith("#")) {
            return tapListItem(step, Integer.parseInt(step[1].substring(1)));
        }
        if (step[1].endsWith("@") && step[0].equals(top.getClass().getSimpleName())) {
            View target = top.findViewById(app.getResources().getIdentifier(step[1].substring(0, step[1].length() - 1), "id", app.getPackageName()));
            // A view with zero width is not laid out yet, so the step waits for a later pause.
            if (target == null || target.getWidth() == 0) {
                return false;
            }
            nextTap++;
            System.out.println("touch: " + step[0] + ":" + step[1] + " (centre)");
            long now = SystemClock.uptimeMillis();
            // Coordinates are relative to the view; a 400×100 view is touched at (200, 50),
            // pressed down and then released 50 ms later.
            float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
            target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            return true;
        }
        if (step[1].equals("BACK") && step[0].equals(top.getClass().getSimpleName())) {
            nextTap++;
            System.out.println("back: " + step[0]);
            top.onBackPressed();
            return true;
        }
        // The root is searched in this order: the front activity when its name matches, then a
        // matching DialogFragment (the last match wins), then the latest plain Dialog.
        View root = null;
        if (step[0].equals(top.getClass().getSimpleName())) {
            root = top.getWindow().getDecorView();
        } else if (top instanceof FragmentActivity) {
            for (Fragment f : allFragments(((FragmentActivity) top).getSupportFragmentManager().getFragments())) {
                if (f instanceof DialogFragment && f.getClass().getSimpleName().equals(step[0])
                        && ((DialogFragment) f).getDialog() != null) {
                    root = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                }
            }
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (root == null && latest != null && latest.isShowing() && step[0].equals(latest.getClass().getSimpleName())) {
            root = latest.getWindow().getDecorView();
        }
        // The limit of 2 splits only at the first '#' or '='; "title=a=b" gives ["title", "a=b"].
        String[] parts = step[1].split("[#=]", 2);
        View view = root == null ? null
                : root.findViewById(parts[0].startsWith("android.") ? app.getResources().getIdentifier(parts[0].substring(8), "id", "android")
                        : app.getResources().getIdentifier(parts[0], "id", app.getPackageName()));
        // A missing root or view returns false, and the same step is tried again at the next
        // settled pause.
        if (view == null) {
            return false;
        }
        if (step[1].contains("#")) {
            AdapterView<?> list = (AdapterView<?>) view;
            int position = Integer.parseInt(parts[1]);
            // A position beyond the adapter's count waits for the list to be filled instead of
            // failing.
            if (list.getAdapter() == null || list.getAdapter().getCount() <= position) {
                return false;
            }
            // getView with a null convertView builds a new row view, which is passed to the
            // item-click listener.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        } else if (step[1].contains("=")) {
            ((TextView) view).setText(parts[1]);
        } else {
            view.performClick();
        }
        nextTap++;
        System.out.println("tap: " + step[0] + ":" + step[1]);
        return true;
    }

    /** "AlertDialog:#N": item N of the list in the alert dialog in front. */
    private boolean tapListItem(String[] step, int position) {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Both the platform AlertDialog and the AppCompat AlertDialog expose their list; any other
        // dialog type gives null, so the step waits.
        ListView list = latest instanceof android.app.AlertDialog ? ((android.app.AlertDialog) latest).getListView()
                : latest instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) latest).getListView()
                : null;
        if (list == null || !latest.isShowing() || list.getAdapter() == null || list.getAdapter().getCount() <= position) {
            return false;
        }
        nextTap++;
        System.out.println("tap: " + step[0] + ":" + step[1] + " (" + list.getAdapter().getItem(position) + ")");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        return true;
    }

    /**
     * Depth-first, with each parent before its children; children are only collected from
     * fragments that are added.
     */
    private static List<Fragment> allFragments(List<Fragment> fragments) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment f : fragments) {
            all.add(f);
            if (f.isAdded()) {
                all.addAll(allFragments(f.getChildFragmentManager().getFragments()));
            }
        }
        return all;
    }

    /** Android runs a started service: created, then given its start command (an IntentService works on its own thread). */
    @SuppressWarnings("unchecked")
    private void startService(Application app, Intent intent) throws Exception {
        ComponentName target = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        System.out.println("service: " + target.getShortClassName());
        ServiceController<? extends Service> c = Robolectric.buildService(
                (Class<? extends Service>) Class.forName(target.getClassName()), intent);
        // The service is created and then given its start command with flags 0 and the next start
        // id; its controller is kept in services.
        c.create().startCommand(0, ++serviceStarts);
        services.add(c);
    }

    /** The gallery app: hands back a picture it holds (a plain generated image, as a file). */
    private void pickPicture(Application app, Activity from, Intent pick) throws Exception {
        // The picture goes to the app's external cache directory, and the result hands back its
        // file Uri as the picked item.
        File file = new File(app.getExternalCacheDir(), "gallery-picture.jpg");
        Bitmap picture = Bitmap.createBitmap(1600, 2000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(60, 40, 30));
        // A dark oval on a white 1600×2000 JPEG, so the picture is not empty.
        canvas.drawOval(400, 400, 1200, 1600, paint);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.out.println("gallery: picked " + file);
        shadowOf(from).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The camera app: takes a picture (a plain two-colour image) into the output the app gave, and returns. */
    private void takePicture(Application app, Activity from, Intent capture) throws Exception {
        // The JPEG is written into the Uri that the app passed as EXTRA_OUTPUT; the result carries
        // no data intent, since the picture is already at that Uri.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(40, 120, 200));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(250, 200, 40));
        canvas.drawCircle(1000, 750, 500, paint);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.out.println("camera: picture taken into " + output);
        shadowOf(from).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /**
     * The system's permission dialog, answered "allow" as a first-run user would. Like Android, it answers the
     * request its intent carries and hands the answer back as that request's activity result.
     */
    private void answerPermissions(Application app, Activity activity, Intent request) {
        String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The grant is made on the application before the result is delivered, so permission
        // checks made while handling the result already pass.
        shadowOf(app).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        // Every requested permission is reported as granted, with one result entry per requested
        // name, in the same order.
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        System.out.println("permission asked: " + String.join(", ", permissions) + " (allowed)");
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @SuppressWarnings("unchecked")
    private void launch(Class<?> type, Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (!below.get().isFinishing()) {
                below.pause().stop();
            }
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) type, intent);
        stack.add(c);
        c.setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("activity: " + type.getSimpleName());
        shot(c.get(), type.getSimpleName());
    }

    /**
     * Scans from the top down, so removing an entry does not shift entries not yet visited. For
     * each finishing activity it pauses, stops and destroys it. If it was the top one, the
     * activity below is restarted, any requested result is delivered to the activity that asked
     * for it, and then that activity is resumed, so onActivityResult comes before onResume.
     * Example: with stack [A, B] and B finishing at i=1, the stack size drops to 1, which equals
     * i, so A is restarted, gets B's result and is resumed.
     */
    private boolean popFinished() throws Exception {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                stack.remove(i);
                c.pause().stop().destroy();
                changed = true;
                // i > 0 makes sure an activity exists below; when the bottom activity finishes and
                // the stack is left empty, nothing is resumed.
                boolean wasTop = i == stack.size() && i > 0;
                if (wasTop) {
                    stack.get(i - 1).restart();
                }
                Object[] request = requests.remove(c);
                if (request != null) {
                    // Android hands the finished activity's result to the one that asked for it.
                    shadowOf((Activity) request[0]).receiveResult((Intent) request[1],
                            shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
                if (wasTop) {
                    ActivityController<? extends Activity> top = stack.get(i - 1);
                    top.resume();
                    System.out.println("activity: " + top.get().getClass().getSimpleName() + " (back to front)");
                    // Marks the screen that came back so the main loop shoots it once it has
                    // settled.
                    settling = top.get();
                }
            }
        }
        return changed;
    }

    /**
     * Reports each newly added DialogFragment anywhere in the front activity's fragment tree, then
     * the latest plain Dialog if it is showing. Both are checked against seenDialogs, so each is
     * reported only once; only fragments with a window are queued for a PNG.
     */
    private boolean reportDialogs() throws Exception {
        boolean changed = false;
        if (stack.isEmpty()) {
            return false;
        }
        Activity top = stack.get(stack.size() - 1).get();
        if (top instanceof FragmentActivity) {
            for (Fragment f : allFragments(((FragmentActivity) top).getSupportFragmentManager().getFragments())) {
                if (f instanceof DialogFragment && f.isAdded() && seenDialogs.add(f)) {
                    System.out.println("dialog: " + f.getClass().getSimpleName());
                    Dialog d = ((DialogFragment) f).getDialog();
                    if (d != null && d.getWindow() != null) {
                        settlingDialogs.put(d.getWindow().getDecorView(), f.getClass().getSimpleName());
                    }
                    changed = true;
                }
            }
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest.isShowing() && seenDialogs.add(latest)) {
            System.out.println("dialog: " + latest.getClass().getSimpleName());
            changed = true;
        }
        return changed;
    }

    private void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
    }

    private void shot(View view, String name) throws Exception {
        // A view that is not laid out yet is drawn into a 1080×1920 bitmap instead of a zero-sized
        // one.
        int w = view.getWidth() > 0 ? view.getWidth() : 1080;
        int h = view.getHeight() > 0 ? view.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The PNG is written losslessly; %02d pads the number, so shot 7 is "07-name.png".
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
