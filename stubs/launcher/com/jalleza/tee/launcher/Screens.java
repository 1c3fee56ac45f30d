// Stand-in for the device: drives the app under Robolectric (see README, stubs/launcher).
package com.jalleza.tee.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.backend.Backend;
import com.jalleza.util.android.base.BaseConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric as Android would: starts the backend replacement, runs the main
 * looper while the app's background tasks answer, and creates each activity the app starts.
 */
public final class Screens {
    private static Backend backend;
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    private Screens() {
    }

    /**
     * The backend replacement on the port of res/raw/config, started once for the JVM. When that port is
     * taken (another run on this machine), it takes a free one and the app's config URLs follow it.
     */
    public static synchronized Backend backend() {
        quiet(15000);
        if (backend == null || backend != Backend.current()) {
            try {
                backend = Backend.current() != null ? Backend.current() : Backend.start();
            } catch (IllegalStateException portTaken) {
                backend = Backend.start(0);
            }
        }
        String configured = Config.BASE_URL;
        if (!configured.isEmpty() && !configured.equals(backend.baseUrl())) {
            for (Field field : Config.class.getFields()) {
                try {
                    Object value = field.get(null);
                    if (value instanceof String && ((String) value).startsWith(configured)) {
                        field.set(null, backend.baseUrl() + ((String) value).substring(configured.length()));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return backend;
    }

    /** Runs the main looper (its clock moving 20 ms a step) until the condition holds; false after the timeout. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The looper's clock moves with real time, so delayed messages run as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Waits until the app's background tasks (of this test or an earlier one in the JVM) have finished and
     * their results have run on the main looper.
     */
    public static boolean quiet(long timeoutMs) {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseConfig.UNLIMIT_EXECUTOR;
        return waitUntil(() -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle(), timeoutMs);
    }

    /** Lets the app's tasks and the looper run for a while. */
    public static void settle(long ms) {
        waitUntil(() -> false, ms);
    }

    /** Creates an activity with its intent and takes it to the resumed state. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        T activity = controller.setup().get();
        controllers.put(activity, controller);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Recreates a launched activity as a rotation does (state saved, then a new one restored from it). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = (ActivityController<T>) controllers.remove(activity);
        T fresh = controller.recreate().get();
        controllers.put(fresh, controller);
        shadowOf(Looper.getMainLooper()).idle();
        return fresh;
    }

    /** The next intent the app started, waiting for it up to the timeout; null when none came. */
    public static Intent nextStarted(long timeoutMs) {
        final Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                timeoutMs);
        return found[0];
    }

    /** Waits for the next activity the app starts and creates it; null when none came in time. */
    public static Activity follow(long timeoutMs) {
        Intent intent = nextStarted(timeoutMs);
        // An intent without a component, such as an implicit one, gives null here, although it has
        // already been taken off the queue; Android would resolve it to a matching activity.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a PNG of the activity's window as drawn now (native graphics mode). */
    public static File snapshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out is measured, laid out and drawn at 480 by 800, a
        // size set here rather than by any device screen.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
