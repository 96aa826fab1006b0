/*
 * Each test starts DashcamStandIn for one model and PushServerStandIn, points the app at their
 * ports through AppHost, opens Home, taps its settings button and follows into
 * Cytavex_DeviceSettingActivity once the LuDialog loading dialog has closed. Helpers find settings
 * rows by title among the ListView's laid-out children, read their detail text and pick choices in
 * the latest dialog. Every test checks both what the screen shows and what the dashcam stored or
 * received. tearDown disconnects and stops both servers so that no state carries into the next
 * test.
 */
package com.cytavex.roadcontrol.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavex.roadcontrol.AppHost;
import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPParamModel;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.View.LuDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import standin.DashcamStandIn;
import standin.PushServerStandIn;

/** Job 5: the device settings screen, from Home's settings button, against the dashcam stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest {
    private DashcamStandIn dashcam;
    private PushServerStandIn push;

    /**
     * Runs even when a test fails. The null checks cover a test that failed before openSettings
     * started the servers.
     */
    @After
    public void tearDown() {
        LuRTSPDataCenter.shareInstance().disConnectDevice();
        LuDialog.getInstance().close(false);
        if (dashcam != null) {
            dashcam.stop();
        }
        if (push != null) {
            push.stop();
        }
    }

    private Activity openSettings(String model) throws Exception {
        // Port 0 lets each server take any free port, which port() then reports to AppHost.
        dashcam = DashcamStandIn.start(0, model);
        push = PushServerStandIn.start(0, new File("target/push-packages"));
        AppHost.useDashcam(dashcam.port());
        AppHost.usePushServer(push.port());
        final Activity home = AppHost.startAtHome(model);
        home.findViewById(R.id.btn_setting).performClick();
        // Waits up to 20 s for the tap to start an activity; follow then launches it.
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 20000);
        Activity settings = AppHost.follow(home);
        assertTrue(settings instanceof Cytavex_DeviceSettingActivity);
        waitLoaded();
        return settings;
    }

    private static void waitLoaded() throws InterruptedException {
        // Loading counts as finished once LuDialog is no longer showing, with a limit of 60 s.
        AppHost.waitFor(() -> !LuDialog.getInstance().isShowing(), 60000);
    }

    /** The settings row with this title: its position and view. */
    private static View row(Activity settings, String title) {
        // Only laid-out children are searched, so a row scrolled out of the list is not found. The
        // error then lists the visible texts.
        ListView list = settings.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.title_textview)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + title + " in\n" + AppHost.visibleTexts(list));
    }

    private static String detailOf(Activity settings, String title) {
        return ((TextView) row(settings, title).findViewById(R.id.detail_textview)).getText().toString();
    }

    private static void tap(Activity settings, String title) {
        ListView list = settings.findViewById(R.id.listview);
        View child = row(settings, title);
        // The adapter position is taken from the view, and it is passed as both the position and
        // the id of the click.
        int position = list.getPositionForView(child);
        list.performItemClick(child, position, position);
        // Idling for 100 ms lets the posted work, such as a sheet opening, run before the next
        // step.
        AppHost.idle(100);
    }

    /** In the open LuSheepPopupDialog: the checked choice, then a tap on {@code pick}. */
    private static String pick(String pick) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ListView list = sheet.findViewById(R.id.listview);
        String checked = null;
        View picked = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            String text = ((TextView) child.findViewById(R.id.title_textview)).getText().toString();
            // A choice counts as checked when its iv_check view is selected. The result is null if
            // no choice is selected.
            if (child.findViewById(R.id.iv_check).isSelected()) {
                checked = text;
            }
            if (text.equals(pick)) {
                picked = child;
            }
        }
        int position = list.getPositionForView(picked);
        list.performItemClick(picked, position, position);
        return checked;
    }

    @Test
    public void nvtLoadsStopsRecordingAndChangesARadarModeThenRestartsRecordingOnBack() throws Exception {
        // The 440GPS model is driven with numeric "cmd=...&par=..." commands, as lastCommands
        // shows below.
        Activity settings = openSettings("440GPS");
        // Setting "2001" reads "0" while the screen is open and "1" after back.
        assertEquals("0", dashcam.setting("2001"));
        assertEquals("RoadRunner 440GPS", detailOf(settings, "Model"));
        assertEquals("1080P", detailOf(settings, "Video resolution"));
        assertEquals("3 minutes", detailOf(settings, "Loop recording"));
        assertEquals("Russia", detailOf(settings, "Radar mode"));

        tap(settings, "Radar mode");
        // pick returns the previously checked "Russia" and then chooses "Moscow".
        assertEquals("Russia", pick("Moscow"));
        waitLoaded();
        assertEquals("Moscow", detailOf(settings, "Radar mode"));
        assertEquals("1", dashcam.setting("8130"));
        java.util.List<String> commands = dashcam.lastCommands();
        // Only commands from the "cmd=8130&par=1" set onward are searched, so a "cmd=3031&str=all"
        // sent before the set does not count.
        assertTrue(commands.subList(commands.indexOf("cmd=8130&par=1"), commands.size()).contains("cmd=3031&str=all"));

        settings.onBackPressed();
        AppHost.waitFor(settings::isFinishing, 20000);
        assertEquals("1", dashcam.setting("2001"));
        // Leaving the screen also returns the data center's device type to none.
        assertEquals(LuRTSPDataCenter.LuDeviceType_none, LuRTSPDataCenter.shareInstance().deviceType);
    }

    @Test
    public void mstarChangesAValueAndLeavesSettingModeOnBack() throws Exception {
        // The 430W model is driven with "action=set&property=..." commands. Its "Setting" property
        // reads "enter" while the screen is open and "exit" after back.
        Activity settings = openSettings("430W");
        assertEquals("enter", dashcam.setting("Setting"));
        assertEquals("Full HD 30fps", detailOf(settings, "Video resolution"));
        assertEquals("PCDVRR430W_1.0_20240501", detailOf(settings, "Firmware version"));

        tap(settings, "Loop recording");
        assertEquals("3 minutes", pick("1 minute"));
        waitLoaded();
        assertEquals("1 minute", detailOf(settings, "Loop recording"));
        // The choice "1 minute" on screen is stored on the dashcam as "1MIN".
        assertEquals("1MIN", dashcam.setting("Camera.Menu.VideoClipTime"));

        settings.onBackPressed();
        AppHost.waitFor(settings::isFinishing, 20000);
        assertEquals("exit", dashcam.setting("Setting"));
    }

    @Test
    public void aRefusedSetKeepsTheOldValueAndSaysSo() throws Exception {
        Activity settings = openSettings("440GPS");
        // The driver starts recording again on the dashcam: it takes no menu change while it records.
        assertEquals(0, LuRTSPDataCenter.shareInstance().startRecord(true));

        // With recording on, the change is refused: a save-failed toast appears, the row keeps
        // "1080P" and "2002" on the dashcam stays "1".
        tap(settings, "Video resolution");
        assertEquals("1080P", pick("720P"));
        waitLoaded();
        assertEquals(settings.getString(R.string.cytavex_save_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("1080P", detailOf(settings, "Video resolution"));
        assertEquals("1", dashcam.setting("2002"));
    }

    @Test
    public void aDashcamThatNoLongerAnswersFailsTheSetAndTheFormat() throws Exception {
        Activity settings = openSettings("440GPS");
        // Once the server is stopped, a set fails in the same way as a refusal, and formatSDCard
        // returns non-zero.
        dashcam.stop();

        tap(settings, "Video resolution");
        assertEquals("1080P", pick("720P"));
        waitLoaded();
        assertEquals(settings.getString(R.string.cytavex_save_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("1080P", detailOf(settings, "Video resolution"));
        assertNotEquals(0, LuRTSPDataCenter.shareInstance().formatSDCard());
        // a reload that gets no parameters keeps the ones read
        Map<String, LuRTSPParamModel> shown = LuRTSPDataCenter.shareInstance().basicParamDict;
        assertSame(shown, LuRTSPDataCenter.shareInstance().getDeviceBasicParams());
        // Without an answer from the dashcam, the video resolution info comes back null.
        assertNull(LuRTSPDataCenter.shareInstance().getVideoResInfo());
    }

    @Test
    public void aWiFiPasswordWithQueryCharactersReachesTheDashcamWhole() throws Exception {
        openSettings("440GPS");
        // "&" and "#" are query-string delimiters. The dashcam storing the whole text under "3004"
        // shows that both arrived as part of the value.
        assertEquals(0, LuRTSPDataCenter.shareInstance().modifyWiFiPassword("road&cam#2024"));
        assertEquals("road&cam#2024", dashcam.setting("3004"));
    }

    @Test
    public void formatAsksFirstThenFormatsAndTheDisconnectClosesTheScreen() throws Exception {
        Activity settings = openSettings("430W");
        tap(settings, "Format memory card");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The first tap only asks for confirmation. Cancelling must leave the format command
        // unsent.
        assertEquals(settings.getString(R.string.cytavex_setting_sd_format_confirm),
                ((TextView) confirm.findViewById(R.id.tv_detail)).getText().toString());
        confirm.findViewById(R.id.btn_cancel).performClick();
        AppHost.idle(100);
        assertFalse(dashcam.lastCommands().contains("action=set&property=SD0&value=format"));

        tap(settings, "Format memory card");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Waits up to 20 s for the format-succeeded toast before checking that the command was
        // sent.
        AppHost.waitFor(() -> settings.getString(R.string.cytavex_setting_sd_format_succeed).equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertTrue(dashcam.lastCommands().contains("action=set&property=SD0&value=format"));

        // the receiver takes the app's own broadcast only: it is registered not exported
        assertTrue(shadowOf(AppHost.app()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(LuRTSPDataCenter.g_disconnect_broadcast_intent))
                .allMatch(r -> (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        LuRTSPDataCenter.shareInstance().disConnectDevice();
        // After disconnecting, the test sends the disconnect broadcast itself. The settings screen
        // must finish on receiving it.
        settings.sendBroadcast(new Intent(LuRTSPDataCenter.g_disconnect_broadcast_intent));
        AppHost.waitFor(settings::isFinishing, 20000);
    }
}
