/*
 * Plays a local video file with LibVLC inside a FrameLayout and reports playback to a
 * LuVLCMediaPlayerCallback. setUp stores the path and creates LibVLC. startVideo adds a
 * SurfaceView on first use, builds a new MediaPlayer for the file and attaches VLC's video output
 * to that surface; the surface callbacks reattach and resize that output when the surface is
 * recreated or resized. VLC events update curMillis, totalMillis and playState and are turned into
 * Handler messages, so callback methods run from handleMessage rather than inside the event
 * listener. setUp must run before startVideo, and again after releaseAllVideos to recreate LibVLC.
 */
package com.cytavex.roadcontrol.View.CustomMedia;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class LuVLCMediaPlayer extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "LuVLCMediaPlayer";

    /**
     * playState starts as pause although nothing has played, so goOnPlayOnPause does nothing
     * before the first start while stopVideo still runs.
     */
    public static final int LuVideoPlayState_pause = 0;
    public static final int LuVideoPlayState_stoped = 1;
    public static final int LuVideoPlayState_play = 2;

    /**
     * Message codes posted by the VLC event listener and handled by mHandler, one for each
     * callback method except surfaceClickedAction.
     */
    private static final int g_playing_msg = 1;
    private static final int g_update_progress_msg = 2;
    private static final int g_paused_msg = 3;
    private static final int g_stoped_msg = 4;

    private Context mContext = null;
    private LibVLC mLibVLC = null;
    private MediaPlayer mediaPlayer = null;
    private String mVideoPath = null;

    public int playState = LuVideoPlayState_pause;
    /**
     * Latest position and length in milliseconds, written on each TimeChanged event and read when
     * the progress message is handled.
     */
    private long curMillis = 0;
    private long totalMillis = 0;

    private SurfaceView mSurfaceView = null;

    public interface LuVLCMediaPlayerCallback{
        void onStatePlaying();
        void onStatePause();
        void onStateAutoComplete();
        void onProgress(int progress, long position, long duration);
        void surfaceClickedAction();
    }

    LuVLCMediaPlayerCallback mInterface = null;

    public void setInterface(LuVLCMediaPlayerCallback mInterface) {
        this.mInterface = mInterface;
    }

    //    Handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler handles messages on the looper of the thread that constructs
            // this view; each case forwards only when mInterface is set, so messages handled
            // before setInterface are dropped.
            switch (msg.what){
                case g_playing_msg:{
                    if(mInterface != null){
                        mInterface.onStatePlaying();
                    }

                }break;
                case g_update_progress_msg:{
                    // Values come from getTime and getLength, in milliseconds. For example, 30000
                    // of 120000 gives a progress of 25; while the length is still unknown (0) the
                    // progress is 0.
                    int progress = totalMillis > 0 ? (int) (curMillis * 100 / totalMillis) : 0;
                    if(mInterface != null){
                        mInterface.onProgress(progress, curMillis, totalMillis);
                    }

                }break;
                case g_paused_msg:{
                    if(mInterface != null){
                        mInterface.onStatePause();
                    }
                }break;
                // This message is sent only from the Stopped event when playState was not already
                // stopped, so it reports playback ending on its own, not a stopVideo call.
                case g_stoped_msg:{
                    if(mInterface != null){
                        mInterface.onStateAutoComplete();
                    }
                }break;
            }
        }
    };


    public LuVLCMediaPlayer(Context context) {
        super(context);
        Init(context);
    }

    public LuVLCMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuVLCMediaPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    //    初始化
    private void Init(Context context){
        mContext = context;
        // The inflated layout must contain video_surface_frame, where startVideo adds the
        // SurfaceView and releaseAllVideos removes it.
        LayoutInflater.from(mContext).inflate(R.layout.view_lu_vlc_player, this, true);
    }

    public long getDuration(){
        return totalMillis;
    }
    /**
     * Needs a live player; mediaPlayer is null before the first startVideo, after stopVideo and
     * after playback ends on its own.
     */
    public void seekTo(long position){
        mediaPlayer.setTime(position, true);
    }

    public void setUp(String video_path){
        this.mVideoPath = video_path;

        // LibVLC is created once and reused by every later startVideo until releaseAllVideos
        // clears it, so a second setUp only replaces mVideoPath.
        if(null == mLibVLC){
            ArrayList<String> options = new ArrayList<>();
            mLibVLC = new LibVLC(mContext, options);
        }
    }

    public void startVideo() {

        // A call while playing is ignored; from pause or stop it builds a fresh player that starts
        // at the beginning of the file.
        if(playState == LuVideoPlayState_play){
            LuLog.e(TAG, "当前是 播放 状态，无需重新播放");
            return;
        }
        // The surface is created on the first start and kept across restarts; its click listener
        // routes taps on the video to surfaceClickedAction.
        if(null == mSurfaceView ){
            mSurfaceView = new SurfaceView(mContext);

            RelativeLayout view = findViewById(R.id.video_surface_frame);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.addView(mSurfaceView, params);

            mSurfaceView.getHolder().addCallback(this);
            mSurfaceView.setFocusable(true);

            mSurfaceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mInterface != null){
                        mInterface.surfaceClickedAction();
                    }
                }
            });
        }

        // mVideoPath is read as a local file path.
        Uri uri = Uri.fromFile(new File(mVideoPath));
        Media media = new Media(mLibVLC, uri);
        media.setHWDecoderEnabled(true, false);
        media.addOption(":network-caching=100");

        // A paused player is stopped and released before the new one replaces it.
        stopVideo();
        mediaPlayer = new MediaPlayer(mLibVLC);

        mediaPlayer.getVLCVout().setVideoSurface(mSurfaceView.getHolder().getSurface(), mSurfaceView.getHolder());
        mediaPlayer.getVLCVout().attachViews();
        // On the first start the SurfaceView has just been added and may not be laid out yet, so
        // this size can be 0 by 0; surfaceChanged applies the real size later.
        mediaPlayer.getVLCVout().setWindowSize(mSurfaceView.getWidth(), mSurfaceView.getHeight());

        mediaPlayer.setMedia(media);
        media.release();
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                LuLog.d(TAG, String.format(Locale.ENGLISH, "===============onEvent %x", event.type));
                if (event.type == MediaPlayer.Event.Playing) {
                    // The playing notification is posted 50 ms later rather than at once.
                    mHandler.sendEmptyMessageDelayed(g_playing_msg, 50);
                }
                else if (event.type == MediaPlayer.Event.TimeChanged) {
                    curMillis = mediaPlayer.getTime();
                    totalMillis = mediaPlayer.getLength();
                    mHandler.sendEmptyMessage(g_update_progress_msg);
                }
                else if (event.type == MediaPlayer.Event.Stopped) {
                    // stopVideo sets the stopped state before calling stop, so a Stopped event it
                    // causes skips this branch; otherwise the player is released and curMillis is
                    // moved to the end.
                    if(playState != LuVideoPlayState_stoped)
                    {
                        stopVideo();
                        curMillis = totalMillis;
                        mHandler.sendEmptyMessage(g_stoped_msg);
                    }

                }else if(event.type == MediaPlayer.Event.Paused){
                    mHandler.sendEmptyMessage(g_paused_msg);
                }
            }
        });

        if (mediaPlayer != null) {
            mediaPlayer.play();
        }

        // playState becomes play as soon as play() is requested, before any Playing event arrives.
        playState = LuVideoPlayState_play;
    }


    //视频在暂停状态下，恢复播放
    public void goOnPlayOnResume(){
        // With no player, after a stop or the end of playback, this falls back to startVideo and
        // replays the file from its beginning.
        if (mediaPlayer != null) {
            mediaPlayer.play();

            playState = LuVideoPlayState_play;
        }else{
            startVideo();
        }
    }

    //视频在播放状态下，暂停播放
    public void goOnPlayOnPause(){
        if(playState == LuVideoPlayState_pause){
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        playState = LuVideoPlayState_pause;
    }

    public void stopVideo(){
        // Setting the stopped state first makes repeated calls return early and marks the next
        // Stopped event as one this method asked for.
        if(playState == LuVideoPlayState_stoped){
            return;
        }
        playState = LuVideoPlayState_stoped;

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    //完全释放,返回重新进入之后，需要重新初始化libvlc并重启播放
    public void releaseAllVideos() {

        // With the surface removed, the next startVideo creates a new one; playState and
        // mediaPlayer are left as they are.
        RelativeLayout view = findViewById(R.id.video_surface_frame);
        view.removeView(mSurfaceView);
        mSurfaceView = null;

        if(mLibVLC != null){
            mLibVLC.release();
            mLibVLC = null;
        }
    }


    //callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LuLog.d(TAG, "surfaceCreated " + mSurfaceView.getWidth());
        // Exceptions from these two steps are caught, so the window size is still applied to the
        // new surface.
        if (mediaPlayer != null) {

            try {
                mediaPlayer.getVLCVout().setVideoSurface(mSurfaceView.getHolder().getSurface(), mSurfaceView.getHolder());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mediaPlayer.getVLCVout().attachViews();
            } catch (Exception e) {

            }

            mediaPlayer.getVLCVout().setWindowSize(mSurfaceView.getWidth(), mSurfaceView.getHeight());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LuLog.d(TAG, "surfaceChanged " + mSurfaceView.getWidth());
        // The view's own width and height are used, not the width and height parameters.
        if (mediaPlayer != null) {
            mediaPlayer.getVLCVout().setWindowSize(mSurfaceView.getWidth(), mSurfaceView.getHeight());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LuLog.d(TAG, "surfaceDestroyed " + mSurfaceView.getWidth());

        // surfaceCreated attaches the output again if the player still exists when a new surface
        // appears.
        if (mediaPlayer != null) {
            mediaPlayer.getVLCVout().detachViews();
        }

    }
}
