package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import imserver.ImServer;

import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.IMPushManager;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs the app under Robolectric as a user would: the backend stand-in behind the eyu.server setting, the
 * manifest's launcher activity, the permission prompt answered, and each activity the program starts
 * brought up in turn.
 */
public final class AppRun {

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
    private Activity current;
    private static AppRun last;

    /**
     * Each test is a fresh start of the app; Robolectric gives it a new Application but keeps the
     * static singletons of earlier tests, so those the flows hold are dropped as a new process would.
     */
    public AppRun() {
        // answers to the requests of the test before land now, while its state still stands
        for (int i = 0; i < 10; i++) {
            step();
        }
        // the process of the test before is gone, and with it the timers its activities scheduled
        if (last != null) {
            for (ActivityController<? extends Activity> controller : last.controllers) {
                cancelTimers(controller.get());
            }
        }
        last = this;
        setStatic("net.cylalix.app.eyu.EyuPreference", "instance", null);
        setStatic("net.cylalix.app.eyu.speech.ToneManager", "INSTANCE", null);
        setStatic("net.cylalix.app.eyu.utils.LocalFileControl", "instance", null);
        setStatic("net.cylalix.app.eyu.im.IMConnectorManager", "manager", null);
        setStatic("net.cylalix.app.eyu.EyuApplication", "daoMaster", null);
        setStatic("net.cylalix.app.eyu.EyuApplication", "daoSession", null);
        setStatic("net.cylalix.app.eyu.EyuApplication", "daoMap", new java.util.HashMap<Object, Object>());
        setStatic("net.cylalix.app.eyu.ui.reset.SecurityCodeActivity", "lastPhoneActCode", null);
        setStatic("de.greenrobot.event.EventBus", "defaultInstance", null);
        setStatic("com.ypy.eventbus.EventBus", "defaultInstance", null);
        setStatic("net.cylalix.app.eyu.ui.resources.ResourcesFragment", "self", null);
        setStatic("net.cylalix.app.eyu.ui.netdisk.NetdiskUploadManager", "uploadManager", null);
        setStatic("net.cylalix.app.eyu.baidu.cloud.BosClientFactory", "client", null);
        setStatic("com.tencent.tauth.Tencent", "loginAnswer", null);
        setStatic("com.tencent.mm.sdk.openapi.WXAPIFactory", "signInOpenId", null);
    }

    private static void cancelTimers(Activity activity) {
        for (Class<?> c = activity.getClass(); c != Activity.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (field.getType() == java.util.Timer.class && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        java.util.Timer timer = (java.util.Timer) field.get(activity);
                        if (timer != null) {
                            timer.cancel();
                        }
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    private static void setStatic(String className, String field, Object value) {
        try {
            java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ClassNotFoundException e) {
            // not in this build: it holds no state
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Backend backend;

    /**
     * Starts a backend stand-in with the seed data and points the app at it; call before the Application
     * starts (@BeforeClass). It takes the port of the one before, which it stops: the EduCloud
     * HttpActions fixes its server address once, when its class loads.
     */
    public static Backend startBackend() throws IOException {
        int port = 0;
        if (backend != null) {
            port = backend.port();
            try {
                backend.stop();
            } catch (IllegalStateException stoppedAlready) {
                // a test stopped it itself
            }
        }
        backend = Backend.start(port);
        System.setProperty("eyu.server", backend.url());
        return backend;
    }

    public Activity current() {
        return current;
    }

    /**
     * Turns the device a quarter: the shown activity, which does not take the change itself, is built
     * anew from its saved state, as the system does.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T turn() {
        boolean land = current.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == current && controller.configurationChange().get() != current) {
                current = controller.visible().get();
            }
        }
        return (T) current;
    }

    /** Starts the manifest's launcher activity and answers its permission prompt with "allow". */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Brings up the activity an intent names, as the system would when the program starts it: under the
     * manifest's singleTask or singleInstance launch mode (singleTop: when it is on top) a running one of
     * its class comes back to the front with the intent, and the activities above it are closed.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        ActivityController<? extends Activity> running = running(intent);
        if (running != null) {
            for (int i = controllers.size() - 1; controllers.get(i) != running; i--) {
                close(controllers.get(i).get());
            }
            running.newIntent(intent);
            current = running.get();
            return (T) current;
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(controller);
            current = controller.get();
            allowPermissions(current);
            return (T) current;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private ActivityController<? extends Activity> running(Intent intent) {
        int mode;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (activity.isDestroyed() || activity.isFinishing()) {
                continue;
            }
            if (activity.getClass().getName().equals(intent.getComponent().getClassName())
                    && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || mode == ActivityInfo.LAUNCH_SINGLE_TOP && activity == current)) {
                return controllers.get(i);
            }
        }
        return null;
    }

    static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
    }

    /** Runs one request of a manager of the app and returns its parsed answer. */
    @SuppressWarnings("unchecked")
    public static <T> T load(AbstractWebLoadManager<T> manager, Runnable request) {
        final Object[] answer = new Object[2];
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<T>() {
            public void OnStart() {
            }

            public void OnEnd(T result) {
                answer[0] = result;
                answer[1] = Boolean.TRUE;
            }

            public void OnError(String error) {
                answer[1] = Boolean.TRUE;
            }
        });
        request.run();
        until("the server's answer", 10000, () -> answer[1] != null);
        return (T) answer[0];
    }

    /** Signs the app out of the IM server, as logging out does, and waits until the server has let these users go. */
    public static void leaveIm(ImServer im, String... personIds) {
        IMConnectorManager.getInstance().quit();
        if (IMPushManager.manager != null) {
            IMPushManager.manager.quit();
        }
        until("the IM sign-out", 5000, () -> Arrays.stream(personIds).noneMatch(id -> im.isOnline(id) || im.hasPushConnection(id)));
    }

    /** Runs the main looper and its clock in small steps until the condition holds. */
    public static void until(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Follows the program's own flow: runs until an activity of this app is started, brings it up, and
     * goes on until no new activity has been started for quietMillis. Returns the activity then shown.
     */
    public Activity follow(long quietMillis) {
        long quietUntil = System.currentTimeMillis() + quietMillis;
        while (System.currentTimeMillis() < quietUntil) {
            step();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                Activity previous = current;
                start(next);
                if (previous != null && previous.isFinishing()) {
                    close(previous);
                }
                quietUntil = System.currentTimeMillis() + quietMillis;
            }
        }
        return current;
    }

    /** Runs until the program starts an activity of the given class, brings it up and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T followTo(Class<T> cls, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                Activity previous = current;
                start(next);
                if (previous != null && previous.isFinishing()) {
                    close(previous);
                }
                return (T) current;
            }
        }
        throw new AssertionError("the program did not start " + cls.getSimpleName());
    }

    private void close(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Presses a view as a finger would: scrolls it into view where a scrolling parent holds it, and fails
     * unless it is then shown, has a width and height above 0, lies inside its window and is enabled, as a
     * finger's tap on a disabled view does nothing. A row of a list is pressed as an item click of the list.
     */
    public static void press(View view) {
        reach(view);
        if (!view.isEnabled()) {
            throw new AssertionError(name(view) + " is not enabled");
        }
        if (view.getParent() instanceof AdapterView && !view.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds a finger on a view, reached as press requires, until the system takes it as a long press. */
    public static void longPress(View view) {
        hold(view, ViewConfiguration.getLongPressTimeout() + 200);
    }

    /** Puts a finger on a view, reached as press requires, holds it there for a time while the app runs, and lifts it. */
    public static void hold(View view, long millis) {
        reach(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        long lift = System.currentTimeMillis() + millis;
        until("the finger held", millis + 5000, () -> System.currentTimeMillis() >= lift);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field as a user would: the field must pass the same check as a view that is pressed. */
    public static void type(TextView field, CharSequence text) {
        reach(field);
        field.requestFocus();
        field.setText(text);
    }

    /** The row of a list that shows a position, scrolled onto the screen as a user would scroll to it. */
    public static View row(AdapterView<?> list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("row " + position + " of " + name(list) + " is not on the screen");
        }
        return row;
    }

    private static void reach(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        View root = view.getRootView();
        Rect visible = new Rect();
        boolean onScreen = view.getGlobalVisibleRect(visible) && visible.intersect(0, 0, root.getWidth(), root.getHeight());
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0 || !onScreen) {
            throw new AssertionError(name(view) + " can't be reached: shown " + view.isShown() + ", size " + view.getWidth()
                    + "x" + view.getHeight() + ", on the screen " + (onScreen ? visible : "no"));
        }
    }

    private static String name(View view) {
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                name += " " + view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                name += " #" + view.getId();
            }
        }
        return view instanceof TextView && ((TextView) view).getText().length() > 0 ? name + " \"" + ((TextView) view).getText() + "\"" : name;
    }

    /** The texts a user sees on the screen: shown text views, an empty field's hint in brackets. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            } else if (text instanceof EditText && text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
