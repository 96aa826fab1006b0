/*
 * Robolectric tests of Home's connect buttons against a DashcamStandIn, of LuDialog's loading
 * timeout, of LuUtils.isValidIP, and of the heartbeat that drops the connection. homeWithDashcam
 * starts a dashcam reporting one model while Home is started for a model that may differ.
 * tapAndWait presses a button, requires the loading dialog, waits for it to close and returns the
 * intent Home started, or null. The heartbeat tests stop and restart the dashcam on the same port
 * and search the app's sent broadcasts for the disconnect action. tearDown disconnects and
 * restores the static g_mstarDefaultIPAddress.
 */
package com.cytavex.roadcontrol.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.cytavex.roadcontrol.AppHost;
import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuUtils;
import com.cytavex.roadcontrol.View.LuDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import standin.DashcamStandIn;

/** Job 3: Home's connect flow (LuConnectAsyncTask → checkDeviceType), clock sync and heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class HomeConnectTest {
    /**
     * Null when a test never started a dashcam; tearDown checks for that.
     */
    private DashcamStandIn dashcam;

    @After
    public void tearDown() {
        LuRTSPDataCenter.shareInstance().disConnectDevice();
        // The field is static, so the 430W test's change would otherwise carry into later tests.
        LuRTSPDataCenter.g_mstarDefaultIPAddress = LuRTSPDataCenter.g_mstar430IPAddress;
        if (dashcam != null) {
            dashcam.stop();
        }
    }

    private Activity homeWithDashcam(String standInModel, String chosenModel) throws Exception {
        // The model the dashcam reports and the model chosen at Home may differ, as in the
        // other-model test.
        dashcam = DashcamStandIn.start(0, standInModel);
        AppHost.useDashcam(dashcam.port());
        return AppHost.startAtHome(chosenModel);
    }

    /** Taps the button; the loading dialog shows until the check is done; returns the intent started. */
    private Intent tapAndWait(Activity home, int buttonId) throws Exception {
        home.findViewById(buttonId).performClick();
        assertTrue(LuDialog.getInstance().isShowing());
        // The loading dialog must be up straight after the click, recognised by its
        // lxDialogLoadView.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lxDialogLoadView));
        AppHost.waitFor(() -> !LuDialog.getInstance().isShowing(), 15000);
        // Null when the check started nothing, as with the wrong model.
        return shadowOf(home).getNextStartedActivity();
    }

    private static Intent disconnectBroadcast() {
        // Returns the first recorded broadcast with the disconnect action, or null when none has
        // been sent.
        for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            if (LuRTSPDataCenter.g_disconnect_broadcast_intent.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void settingsButtonConnectsToTheNvtDashcamAndOpensSettings() throws Exception {
        Activity home = homeWithDashcam("440GPS", "440GPS");
        Intent next = tapAndWait(home, R.id.btn_setting);

        assertEquals(Cytavex_DeviceSettingActivity.class.getName(), next.getComponent().getClassName());
        LuRTSPDataCenter center = LuRTSPDataCenter.shareInstance();
        assertEquals(LuRTSPDataCenter.LuDeviceType_nvt, center.deviceType);
        assertTrue(center.isConnected);
        // The dashcam's setting 3005 must hold today's date as yyyy-MM-dd, and 3006 only needs to
        // be set.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()), dashcam.setting("3005"));
        assertNotNull(dashcam.setting("3006"));
        // Waits for cmd=3016, which keeps arriving after the connect.
        AppHost.waitFor(() -> dashcam.lastCommands().contains("cmd=3016"), 10000);
    }

    @Test
    public void updateButtonConnectsToThe430wAtItsOwnAddress() throws Exception {
        Activity home = homeWithDashcam("430W", "430W");
        LuRTSPDataCenter.g_mstarDefaultIPAddress = "127.0.0.1:1"; // only the 430W address leads to the stand-in
        Intent next = tapAndWait(home, R.id.btn_update);

        assertEquals(Cytavex_SelectUpdateTypeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LuRTSPDataCenter.LuDeviceType_mstar, LuRTSPDataCenter.shareInstance().deviceType);
        assertTrue(dashcam.lastCommands().contains("action=get&property=Camera.Menu.FWversion"));
        assertEquals("enter", dashcam.setting("Camera.Menu.APPConnection"));
        // Six numbers joined by $, a four-digit one and then five two-digit ones, for example
        // 2024$05$02$08$30$00.
        assertTrue(dashcam.setting("TimeSettings").matches("\\d{4}(\\$\\d{2}){5}"));
        // Waits up to 10 s for the StreamStatus ON command, which follows the connect.
        AppHost.waitFor(() -> dashcam.lastCommands().contains("action=set&property=StreamStatus&value=ON"), 10000);
    }

    @Test
    public void isValidIPTakesOnlyDottedAddresses() {
        assertTrue(LuUtils.isValidIP("192.168.1.254"));
        // Three dotted parts fail and a host name fails; only the four-part address passes.
        assertFalse(LuUtils.isValidIP("192.168.1"));
        assertFalse(LuUtils.isValidIP("dashcam"));
    }

    @Test
    public void anotherModelsDashcamShowsTheAlertWhoseConfirmOpensWiFiSettings() throws Exception {
        Activity home = homeWithDashcam("other", "440GPS");
        Intent next = tapAndWait(home, R.id.btn_online);

        assertNull(next);
        assertEquals(LuRTSPDataCenter.LuDeviceType_none, LuRTSPDataCenter.shareInstance().deviceType);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The failure alert is a BottomSheetDialog and is still showing after the loading dialog
        // closed.
        assertTrue(alert instanceof BottomSheetDialog && alert.isShowing());
        assertEquals(home.getString(R.string.cytavex_connect_failed_tip), ((TextView) alert.findViewById(R.id.tv_detail)).getText().toString());
        alert.findViewById(R.id.btn_confirm).performClick();
        // Idle runs the work queued by confirm before the alert and the started intent are
        // checked.
        AppHost.idle(0);

        assertFalse(alert.isShowing());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void aLoadingDialogWhoseTimeoutIsCancelledStillReportsItsCode() throws Exception {
        // reported[0] receives the timeout code and reported[1] the dismiss code, both starting at
        // 0.
        int[] reported = {0, 0};
        LuDialog.getInstance().showLoad(AppHost.startAtHome("440GPS"), new LuDialog.LuDialogCallback() {
            @Override public void onLuDialogTimeOut(int code) { reported[0] = code; }
            @Override public void onlxDialotChose(int code, Map.Entry<String, Integer> id) { }
            @Override public void onLuDialogDismiss(int code) { reported[1] = code; }
            @Override public void onLuDialogCommit(int code) { }
            @Override public void onLuDialogCancel(int code) { }
        }, 7, 1000, null);
        LuDialog.getInstance().cancelTimerMsg();
        // 1500 ms passes the 1000 ms timeout; after cancelTimerMsg the dialog is still showing and
        // no timeout callback has run.
        AppHost.idle(1500);
        assertTrue(LuDialog.getInstance().isShowing());
        LuDialog.getInstance().close();
        assertEquals(0, reported[0]);
        // close still reports code 7 through onLuDialogDismiss, while the timeout code stays 0.
        assertEquals(7, reported[1]);
    }

    @Test
    public void twoLostHeartbeatsDisconnectAndBroadcastIt() throws Exception {
        Activity home = homeWithDashcam("440GPS", "440GPS");
        tapAndWait(home, R.id.btn_online);
        assertTrue(LuRTSPDataCenter.shareInstance().isConnected);
        AppHost.waitFor(() -> dashcam.lastCommands().contains("cmd=3016"), 10000);
        dashcam.stop();

        // beats every 5 s: the 2nd failed one comes ~10 s after the stop (a 3rd would be ~15 s)
        AppHost.waitFor(() -> disconnectBroadcast() != null, 13000);
        Intent broadcast = disconnectBroadcast();
        // The type extra must be LuDeviceDisconnectType_disconnect; 0 is the fallback when the
        // extra is missing.
        assertEquals(LuRTSPDataCenter.LuDeviceDisconnectType_disconnect, broadcast.getIntExtra("type", 0));
        assertFalse(LuRTSPDataCenter.shareInstance().isConnected);
        assertEquals(LuRTSPDataCenter.LuDeviceType_none, LuRTSPDataCenter.shareInstance().deviceType);
    }

    @Test
    public void twoLostHeartbeatsApartDoNotDisconnect() throws Exception {
        Activity home = homeWithDashcam("440GPS", "440GPS");
        tapAndWait(home, R.id.btn_online);
        AppHost.waitFor(() -> dashcam.lastCommands().contains("cmd=3016"), 10000);
        int port = dashcam.port();
        dashcam.stop();
        Thread.sleep(6500);   // the beat ~5 s after the first one is lost
        // Restarted on the same port, so the app reaches it again without reconnecting.
        dashcam = DashcamStandIn.start(port, "440GPS");
        AppHost.waitFor(() -> dashcam.lastCommands().contains("cmd=3016"), 10000);   // and the next one answered
        dashcam.stop();

        Thread.sleep(7000);   // the next beat, ~5 s on, is lost again
        AppHost.idle(0);
        // Lost at about 5 s, answered at about 10 s, lost again at about 15 s: two losses with an
        // answer between them send no disconnect and keep the connection.
        assertNull(disconnectBroadcast());
        assertTrue(LuRTSPDataCenter.shareInstance().isConnected);
    }
}
