/*
 * Covers the app's start. The splash screen runs out into the device-type list, and choosing a
 * model sets the data center's module and opens Home. A second back press within two seconds
 * exits, and the default uncaught-exception handler writes one crash file and exits with status 0.
 * System.exit calls are caught through AppHost.exitStatusOf, so the test JVM keeps running.
 */
package com.cytavex.roadcontrol.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.cytavex.roadcontrol.AppHost;
import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuCrashHandler;
import com.cytavex.roadcontrol.Tools.LuFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** Jobs 1, 2 and 9: the start, choosing the model, the crash report. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashRunsOutIntoTheDeviceTypeScreen() throws Exception {
        // Both folders already exist before any screen starts.
        assertTrue(new File(LuFileManager.VIDEO_FILE_PATH).isDirectory());
        assertTrue(new File(LuFileManager.FIRMWARE_FILE_PATH).isDirectory());
        AppHost.grantManifestPermissions();
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashActivity);
        ImageView animal = splash.findViewById(R.id.iv_animal);
        assertTrue(((AnimationDrawable) animal.getDrawable()).isRunning());

        // After 2900 ms nothing has started yet; 200 ms more, 3100 ms in all, passes the splash
        // delay, which lies between the two.
        AppHost.idle(2900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppHost.idle(200);
        Activity deviceType = AppHost.follow(splash);
        assertTrue(deviceType instanceof Cytavex_DeviceTypeActivity);
        String texts = AppHost.visibleTexts(deviceType.getWindow().getDecorView());
        assertTrue(texts.contains(deviceType.getString(R.string.cytavex_devtype_title)));
        // Each of the six model names must appear among the visible texts; the failure message
        // names the missing model.
        for (String model : new String[]{"430W", "440GPS", "460W", "470GPS", "480W", "490GPS"}) {
            assertTrue(model, texts.contains(model));
        }
    }

    @Test
    public void choosingAModelStoresItsModuleAndOpensHome() throws Exception {
        Activity home = AppHost.startAtHome("440GPS");
        assertTrue(home instanceof Cytavex_HomeActivity);
        // 440GPS maps to module 1, and 430W to module 0, and isMstarDevice gives opposite answers
        // for the two.
        assertEquals(1, LuRTSPDataCenter.shareInstance().curModuleInfo.module);
        assertFalse(LuRTSPDataCenter.shareInstance().curModuleInfo.isMstarDevice());

        // Going through the start a second time replaces the current module.
        AppHost.startAtHome("430W");
        assertEquals(0, LuRTSPDataCenter.shareInstance().curModuleInfo.module);
        assertTrue(LuRTSPDataCenter.shareInstance().curModuleInfo.isMstarDevice());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        final Activity deviceType = org.robolectric.Robolectric.buildActivity(Cytavex_DeviceTypeActivity.class).setup().get();
        // The first press only shows the exit toast.
        deviceType.onBackPressed();
        assertEquals(deviceType.getString(R.string.global_exit_confirm), ShadowToast.getTextOfLatestToast());
        // After 2100 ms the first press has expired, so this press again only shows the toast and
        // returns null. The press right after it falls within two seconds and exits with status 0.
        AppHost.idle(2100);
        assertNull(AppHost.exitStatusOf(deviceType::onBackPressed));
        assertEquals(Integer.valueOf(0), AppHost.exitStatusOf(deviceType::onBackPressed));
    }

    @Test
    public void anUncaughtExceptionWritesACrashReport() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof LuCrashHandler);
        // The handler's log folder is read from its private field through reflection.
        Field dirField = LuCrashHandler.class.getDeclaredField("mCrashLogDir");
        dirField.setAccessible(true);
        File logDir = new File((String) dirField.get(handler));

        Integer status = AppHost.exitStatusOf(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));

        assertEquals(Integer.valueOf(0), status);
        // Looks for names made of Crash, 14 digits and .txt; exactly one such report must exist.
        File[] reports = logDir.listFiles((dir, name) -> name.matches("Crash\\d{14}\\.txt"));
        assertNotNull(reports);
        assertEquals(1, reports.length);
        String report = new String(java.nio.file.Files.readAllBytes(reports[0].toPath()));
        // The report carries the device model and the exception's class and message.
        assertTrue(report.contains("MODEL = " + android.os.Build.MODEL));
        assertTrue(report.contains("IllegalStateException: boom"));
    }
}
