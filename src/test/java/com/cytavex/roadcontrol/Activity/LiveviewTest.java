/*
 * Drives live view end to end under Robolectric. Each test starts local dashcam and push servers,
 * reaches Home, taps the online button and opens the live-view activity from the intent Home
 * queued. It then checks what the dashcam received, the RTSP address and mode the player opened,
 * and the frames the AVC decoder was fed. The decoder registered in setUp records a short summary
 * of each input buffer in decoded, and openLiveView polls that list together with
 * LuRtspPlayer.framesDelivered. tearDown resets shared static state in a fixed order: it leaves
 * the screen, closes the player, disconnects the device, stops both servers and clears the codecs.
 */
package com.cytavex.roadcontrol.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaFormat;
import android.view.View;

import com.cytavex.roadcontrol.AppHost;
import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mykj.ppcstool.com.LuRtspPlayer;
import standin.DashcamStandIn;
import standin.PushServerStandIn;

/** Job 4: live view from Home's online button against the dashcam stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveviewTest {
    /**
     * Root folder handed to the push server in liveViewIntent; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder packages = new TemporaryFolder();
    /**
     * These stay null when a test fails before liveViewIntent or openLiveView assigns them, which
     * is why tearDown checks each one for null.
     */
    private DashcamStandIn dashcam;
    private PushServerStandIn pushServer;
    /**
     * Set by openLiveView or directly by a test; tearDown uses it to leave the screen if it is
     * still running.
     */
    private ActivityController<Cytavex_LiveviewActivity> live;
    /** First bytes of each frame the decoder was given. */
    private final List<String> decoded = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // The host's decoder: input buffers as large as the KEY_MAX_INPUT_SIZE the app asks for,
        // as a device's AVC decoder gives (Robolectric's default ones hold 512 bytes).
        int size = 1280 * 720;
        // Both capacities are 1280 * 720 = 921600 bytes, far above one frame of
        // LuRtspPlayer.FRAME_LENGTH, so a frame never has to be split across buffers.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(size, size, (in, out) -> {
            // Each input is recorded as "remaining:b0b1b2b3", the byte count and then the first
            // four bytes as signed decimals run together. For example, a 1024-byte frame starting
            // 0,0,0,1 gives "1024:0001". The absolute gets leave the buffer position where it was.
            decoded.add(in.remaining() + ":" + in.get(in.position()) + in.get(in.position() + 1) + in.get(in.position() + 2) + in.get(in.position() + 3));
            // Because the gets above did not move the position, the whole input is copied to the
            // output.
            out.put(in);
        }));
    }

    @After
    public void tearDown() throws Exception {
        // willReturnBack runs only while the activity is not already finishing, so a test that
        // pressed back or received the disconnect broadcast is not backed out a second time.
        if (live != null && !live.get().isFinishing()) {
            live.get().willReturnBack();
        }
        // The player and the data center are static and shared across tests. Closing and
        // disconnecting here keeps one test's stream and device type from reaching the next test.
        LuRtspPlayer.doCloseRtsp();
        LuRTSPDataCenter.shareInstance().disConnectDevice();
        if (dashcam != null) {
            dashcam.stop();
        }
        if (pushServer != null) {
            pushServer.stop();
        }
        // Removes the decoder added in setUp, so each test registers exactly one.
        ShadowMediaCodec.clearCodecs();
    }

    /** From Home: the online button connects and opens live view on the stand-in's model. */
    private Cytavex_LiveviewActivity openLiveView(String model) throws Exception {
        // setup() runs the activity through create, start and resume on Home's intent. The stream
        // then runs on other threads, which is why real time is waited for below.
        live = Robolectric.buildActivity(Cytavex_LiveviewActivity.class, liveViewIntent(model)).setup();
        // Returns only after the player has delivered a frame and the decoder has recorded one,
        // within 30 s. Tests that read decoded.get(0) depend on this.
        AppHost.waitFor(() -> LuRtspPlayer.framesDelivered > 0 && !decoded.isEmpty(), 30000);
        return live.get();
    }

    /** The intent of live view that Home's online button starts once connected. */
    private Intent liveViewIntent(String model) throws Exception {
        // Port 0 lets the server pick a free port. It is read back through port() and passed to
        // AppHost, so the app's dashcam addresses point at this server.
        dashcam = DashcamStandIn.start(0, model);
        AppHost.useDashcam(dashcam.port());
        pushServer = PushServerStandIn.start(0, packages.getRoot());
        AppHost.usePushServer(pushServer.port());
        // Going through splash and the model button sets the data center's module to this model
        // before the online button is tapped.
        Activity home = AppHost.startAtHome(model);
        home.findViewById(R.id.btn_online).performClick();
        // Connecting runs off the main thread, so the test polls until Home has queued a started
        // activity. peek leaves that activity in the queue; getNextStartedActivity then removes
        // it.
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 30000);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Cytavex_LiveviewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The display's own loading animation (its view above the picture). */
    private static View loading(Cytavex_LiveviewActivity activity) {
        // Child index 1 of mDispMan is taken as the loading view, which depends on the order in
        // which the display adds its children.
        return activity.mDispMan.getChildAt(1);
    }

    @Test
    public void nvtLiveViewPlaysTheDashcamStreamAndBackDisconnects() throws Exception {
        Cytavex_LiveviewActivity activity = openLiveView("440GPS");
        List<String> commands = dashcam.lastCommands();
        // The failure message prints the full command list. If cmd=2019 were missing, indexOf
        // would return -1 and the order check on the next line would fail.
        assertTrue(commands.toString(), commands.indexOf("cmd=3001&par=1") >= 0);
        assertTrue(commands.indexOf("cmd=3001&par=1") < commands.indexOf("cmd=2019"));
        // The server's stored setting shows that the command took effect, not only that it was
        // sent.
        assertEquals("1", dashcam.setting("3001"));
        // The link the stand-in gave (not the code's fallback .../xxxx.mov), on its address.
        assertEquals("rtsp://127.0.0.1:" + dashcam.port() + "/xxx.mov", LuRtspPlayer.lastOpenedUrl);
        // This model opens in mode 0; the 460W test expects mode 1.
        assertEquals(0, LuRtspPlayer.lastOpenedMode);
        // The frame the player read reached the decoder whole: 1024 bytes from the start code.
        assertEquals(LuRtspPlayer.FRAME_LENGTH + ":0001", decoded.get(0));
        // The loading view hides asynchronously once the picture arrives, so the test waits
        // instead of checking at once.
        AppHost.waitFor(() -> loading(activity).getVisibility() == View.GONE, 30000);

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(LuRtspPlayer.isOpen());
        // After back, the device type is reset and no receiver for the disconnect broadcast is
        // left registered.
        assertEquals(LuRTSPDataCenter.LuDeviceType_none, LuRTSPDataCenter.shareInstance().deviceType);
        Intent disconnect = new Intent(LuRTSPDataCenter.g_disconnect_broadcast_intent);
        assertTrue(shadowOf(AppHost.app()).getReceiversForIntent(disconnect).isEmpty());
        // Counts the frames, waits 300 ms of real time and expects no new ones. This shows
        // decoding itself stopped, not just the screen.
        int frames = decoded.size();
        Thread.sleep(300);
        assertEquals(frames, decoded.size());
    }

    @Test
    public void mstarAddressFollowsTheDashcamsRtspType() throws Exception {
        // The 460W model takes the other address path, where the app first asks the dashcam for
        // its preview RTSP property.
        openLiveView("460W");
        assertTrue(dashcam.lastCommands().contains("action=get&property=Camera.Preview.RTSP.av"));
        // The stand-in reports type 1, which the code maps to liveRTSP/av1 (its fallback is av4).
        assertEquals("rtsp://127.0.0.1:" + dashcam.port() + "/liveRTSP/av1", LuRtspPlayer.lastOpenedUrl);
        assertEquals(1, LuRtspPlayer.lastOpenedMode);
    }

    @Test
    public void streamStopsOnStopAndReopensOnStartAndTheDisconnectBroadcastCloses() throws Exception {
        Cytavex_LiveviewActivity activity = openLiveView("440GPS");
        // Stopping the screen closes the stream and shows the loading view again. lastOpenedUrl is
        // cleared so the next check proves a fresh open rather than reading the old value.
        live.pause().stop();
        assertFalse(LuRtspPlayer.isOpen());
        assertEquals(View.VISIBLE, loading(activity).getVisibility());
        LuRtspPlayer.lastOpenedUrl = null;
        live.restart().resume();
        AppHost.waitFor(() -> LuRtspPlayer.isOpen() && LuRtspPlayer.framesDelivered > 0, 30000);
        assertEquals("rtsp://127.0.0.1:" + dashcam.port() + "/xxx.mov", LuRtspPlayer.lastOpenedUrl);

        // the receiver takes the app's own broadcast only: it is registered not exported
        assertTrue(shadowOf(AppHost.app()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(LuRTSPDataCenter.g_disconnect_broadcast_intent))
                .allMatch(r -> (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        // The broadcast alone ends the screen. idle(100) runs the main looper so it is delivered,
        // after which the screen finishes, closes the player and resets the device type, just as
        // back does.
        activity.sendBroadcast(new Intent(LuRTSPDataCenter.g_disconnect_broadcast_intent));
        AppHost.idle(100);
        assertTrue(activity.isFinishing());
        assertFalse(LuRtspPlayer.isOpen());
        assertEquals(LuRTSPDataCenter.LuDeviceType_none, LuRTSPDataCenter.shareInstance().deviceType);
    }

    @Test
    public void leavingBeforeTheStreamOpensKeepsItClosedUntilTheScreenIsBack() throws Exception {
        // Only the intent is built here, so the test can control when the screen is created.
        Intent next = liveViewIntent("440GPS");
        // The dashcam answers the screen's work mode and address only after the screen has stopped.
        synchronized (dashcam) {
            // Creation through stop runs while this thread holds the dashcam object's monitor, so
            // the screen is already stopped when the lock is released.
            live = Robolectric.buildActivity(Cytavex_LiveviewActivity.class, next).setup();
            live.pause().stop();
        }
        // After the lock is released, the test waits for cmd=2019 to reach the dashcam, then 300
        // ms more in case an open slips through, and expects the player to stay closed.
        AppHost.waitFor(() -> dashcam.lastCommands().contains("cmd=2019"), 30000);
        Thread.sleep(300);
        assertFalse(LuRtspPlayer.isOpen());

        // Returning to the screen is what opens the stream, and frames then flow.
        live.restart().resume();
        AppHost.waitFor(() -> LuRtspPlayer.isOpen() && LuRtspPlayer.framesDelivered > 0, 30000);
    }

    @Test
    public void tapTogglesTheTopBarAndFullscreenTogglesOrientation() throws Exception {
        Cytavex_LiveviewActivity activity = openLiveView("440GPS");
        View topBar = activity.findViewById(R.id.ll_top_tool);
        // Each tap on the display toggles the top bar: the first tap hides it, the second shows it
        // again.
        activity.mDispMan.performClick();
        assertEquals(View.GONE, topBar.getVisibility());
        activity.mDispMan.performClick();
        assertEquals(View.VISIBLE, topBar.getVisibility());

        // The fullscreen button switches between sensor landscape and portrait and mirrors the
        // state in its selected flag.
        activity.btn_fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(activity.btn_fullscreen.isSelected());
        activity.btn_fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.btn_fullscreen.isSelected());
    }
}
