package com.cytavex.roadcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of Android for the start and the tests: grants the manifest's permissions as an
 * install would, starts the activities the app asks for, runs the main looper and reads screens.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Points the app's dashcam addresses (NVT and both Mstar ones) at a stand-in on this machine. */
    public static void useDashcam(int port) {
        String address = "127.0.0.1:" + port;
        LuRTSPDataCenter.g_nvtIPAddress = address;
        LuRTSPDataCenter.g_mstar430IPAddress = address;
        LuRTSPDataCenter.g_mstarDefaultIPAddress = address;
    }

    public static void usePushServer(int port) {
        LuRTSPDataCenter.g_pushServerAddress = "127.0.0.1:" + port;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantManifestPermissions() throws Exception {
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants every permission the manifest requests, so no runtime request is left pending.
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    /** Starts the launcher activity of the manifest, as Android does on a tap of the app's icon. */
    public static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that {@code from} asked for, or returns null when it asked for none. */
    public static Activity follow(Activity from) throws Exception {
        // Takes the intent off the shadow's queue, so a second follow returns null.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /**
     * From the launcher: splash, then the device-type screen, where the button naming the model is
     * tapped; returns Home.
     */
    public static Activity startAtHome(String model) throws Exception {
        grantManifestPermissions();
        Activity splash = launch();
        // The splash starts the next screen after 2900 ms and by 3000 ms.
        idle(3000);
        Activity deviceType = follow(splash);
        View button = findByText(deviceType.getWindow().getDecorView(), model);
        button.performClick();
        return follow(deviceType);
    }

    public static View findByText(View view, String text) {
        // Depth first, skipping anything not visible. Matches on contains, so the first text
        // holding the string wins. Gives null when nothing matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the action and returns the status it passed to System.exit, or null when it did not exit. */
    @SuppressWarnings("removal")
    public static Integer exitStatusOf(Runnable action) {
        final Integer[] status = {null};
        SecurityManager previous = System.getSecurityManager();
        // Any other check is let through. Only exit is stopped, by throwing from checkExit after
        // noting its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the exit, stopped here
        } finally {
            // Restored even when the action throws something else.
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background threads may need real time). */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // Wall-clock time, not Robolectric's clock, so background threads count against the
        // timeout.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            // Runs tasks already due without moving the clock. The sleep gives real threads time
            // to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more pass, so work posted by the step that met the condition also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews (buttons included) under the view, one a line. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so no blank lines appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // At least 1 × 1 because createBitmap rejects a zero size, which an unmeasured root would
        // give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
