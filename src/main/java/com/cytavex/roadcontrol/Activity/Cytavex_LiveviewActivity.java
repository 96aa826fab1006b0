/*
 * Full-screen live view of the device's RTSP stream. onCreate binds the display manager and starts
 * a thread that sets work mode 1 and calls startVideo. startVideo opens the stream under
 * mPlayLock, then spawns a reader loop that, while isPlaying is true, pulls frames from the native
 * player and pushes them into the display manager. stopVideo clears isPlaying and closes the
 * stream under the same lock; onStop calls it, and onStart restarts playback after such a stop.
 * The back button and a disconnect broadcast both lead to willReturnBack, which tears down the
 * decoder and disconnects the device.
 */
package com.cytavex.roadcontrol.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.DisplayManager.LuDisplayManager;
import com.cytavex.roadcontrol.DisplayManager.LuMediaObject;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuLog;
import com.wang.avi.AVLoadingIndicatorView;

import mykj.ppcstool.com.LuRtspPlayer;

public class Cytavex_LiveviewActivity extends LuBasicActivity implements LuDisplayManager.LuDisplayManagerCallback {


    /**
     * Message codes for handleMessage: the play code hides the loading overlay, and the stop code
     * has no action.
     */
    static final int g_did_play_msg = 110;
    static final int g_did_stop_msg = 111;

    @BindView(R.id.btn_fullscreen)
    ImageButton btn_fullscreen;

    @BindView(R.id.rl_loading)
    RelativeLayout rl_loading;
    @BindView(R.id.loading_view)
    AVLoadingIndicatorView loading_view;

    private LuRTSPDataCenter mDataCenter = LuRTSPDataCenter.shareInstance();
    private String mPlayUrl = null;
    /**
     * Set in onStop so that the next onStart restarts the stream; it is false at creation because
     * onCreate starts the first stream itself.
     */
    private boolean bAutoStartVideo = false;
    private boolean isRecording = false;

    boolean isLandscape = false;
    boolean isPlaying = false;
    /**
     * Held around opening the stream, each frame read and closing the stream, so the native player
     * is never closed in the middle of getMediaData.
     */
    Object mPlayLock = new Object();

    @BindView(R.id.display_manager)
    LuDisplayManager mDispMan;
    private LinearLayout ll_top_tool = null;

    @Override
    protected int getContentView() { return R.layout.activity_liveview; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //  full screen window
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        hideActionBar(true);
        setupSubviews();

        // Set here, before the thread, so a stopVideo that comes first is not undone by it.
        isPlaying = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LuRTSPDataCenter.shareInstance().setWorkmode(1);
                startVideo();
            }
        }).start();
        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter mGFilter = new IntentFilter();
        mGFilter.addAction("g_disconnect_broadcast_intent");
        // From API 26 the receiver is registered with an explicit not-exported flag, so other
        // apps' broadcasts do not reach it (honoured from API 33); older releases use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mGlobalReceiver,mGFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGlobalReceiver,mGFilter);
        }
    }

    @Override
    protected void onDestroy() {
        try{
            m_context.unregisterReceiver(mGlobalReceiver);
        } catch (Exception e){}
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only after an earlier onStop and follows the same order as onCreate, raising the
        // flag on the UI thread before the playback thread starts; it does not set the work mode
        // again.
        if (bAutoStartVideo) {
            bAutoStartVideo = false;
            isPlaying = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startVideo();
                }
            }).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopVideo();
        bAutoStartVideo = true;
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        ll_top_tool = findViewById(R.id.ll_top_tool);
        // The decoder is initialised here, before onCreate starts the playback thread, so the
        // display manager is ready before the first frame is pushed.
        mDispMan.setInterface(this);
        mDispMan.initMediaDecoder("rtspDevice");
    }

    @Override
    public void willReturnBack() {
        // Order matters: stopVideo returns only after any frame push already in progress has
        // finished, and any later loop pass sees isPlaying false and exits, so the decoder and
        // display manager are torn down with no frame still on its way to them.
        stopVideo();
        mDispMan.deinitMediaDecoder();
        mDispMan.destroyDisplayManager();
        try{
            // Failure is swallowed because this may be reached twice, from the back button and the
            // disconnect broadcast, and onDestroy unregisters too; a second unregister throws.
            m_context.unregisterReceiver(mGlobalReceiver);
        } catch (Exception e){}
        LuRTSPDataCenter.shareInstance().disConnectDevice();
        LuRTSPDataCenter.shareInstance().ignoreHeartBeat = false;
        super.willReturnBack();
    }

    private void startVideo() {
        mPlayUrl = LuRTSPDataCenter.shareInstance().getPlayAddress(1);
        LuLog.i(TAG,"play url is " + mPlayUrl);

        // Device type 3 selects mode 1 in the native player; every other type uses 0. A stopVideo
        // that ran before this point leaves the stream closed.
        synchronized (mPlayLock) {
            if (!isPlaying) return;
            LuRtspPlayer.openRtspUrl(mPlayUrl, mDataCenter.deviceType==LuRTSPDataCenter.LuDeviceType_mstar? 1:0);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The output arrays and the frame buffer are allocated once and handed to
                // getMediaData on every pass; each pushed LuMediaObject is built over the same
                // frameData array.
                int[] frameWidth = new int[1];
                int[] frameHeight = new int[1];
                int[] frameCodec = new int[1];
                byte[] frameData = new byte[1280*720];

                while (isPlaying) {
                    synchronized (mPlayLock) {
                        // Checked again inside the lock because stopVideo may have cleared the
                        // flag and closed the stream while this thread waited; reading then would
                        // call into a closed player.
                        if (!isPlaying) break;
                        int dataLength = LuRtspPlayer.getMediaData(frameWidth, frameHeight, frameCodec, frameData);
                        // Only positive lengths are pushed; zero or negative results are skipped
                        // and the loop polls again at once. Frames are tagged H264, and the last
                        // flag is true only when the reported codec value equals 10.
                        if (dataLength > 0) {
                            Log.d("Main", "lenth = " + dataLength + " wdith = " + frameWidth[0] + " height = " + frameHeight[0] + " type = " + frameCodec[0]);
                            LuMediaObject video = new LuMediaObject(frameData, dataLength,frameWidth[0],frameHeight[0], "H264", true, frameCodec[0]==10);
                            mDispMan.pushMediaData(video);
                        }
                    }
                }
            }
        }).start();
    }

    private void stopVideo() {
        // The flag is cleared before the lock is taken, so the reader loop exits at its next check
        // instead of taking the lock again for more frames.
        isPlaying = false;
        synchronized (mPlayLock) {
            LuRtspPlayer.doCloseRtsp();
            mDispMan.startAnimal(true);
        }
    }



    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case g_did_play_msg:{
                rl_loading.setVisibility(View.GONE);
                loading_view.hide();
                break;
            }
            case g_did_stop_msg:{
                break;
            }

        }
    }

    public void fullscreenBtnAction(View v) {
        // Toggles between portrait and sensor landscape; the button's selected state is set to
        // match isLandscape afterwards.
        if (isLandscape) {
            isLandscape = false;
            LuLog.i(TAG,"exit fullscreen...");
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            isLandscape = true;
            LuLog.i(TAG,"enter fullscreen...");
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        btn_fullscreen.setSelected(isLandscape);
    }

    public void backBtnAction(View v){
        willReturnBack();
    }

    // MARK hide/show tools
    private void hideToolView(boolean hidden) {
        if (hidden){
            ll_top_tool.setVisibility(View.GONE);
        }else {
            ll_top_tool.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void didSingleTapDisplayView() {
        // A tap hides the top toolbar when it is visible and shows it otherwise.
        boolean hidden = (ll_top_tool.getVisibility() == View.VISIBLE);
        hideToolView(hidden);
    }

    LuGlobalIntentReceiver mGlobalReceiver;
    class LuGlobalIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the disconnect action is handled; any other action is ignored.
            switch (action){
                case "g_disconnect_broadcast_intent":
                    Cytavex_LiveviewActivity.this.willReturnBack();
                    break;
            }
        }
    }
}
