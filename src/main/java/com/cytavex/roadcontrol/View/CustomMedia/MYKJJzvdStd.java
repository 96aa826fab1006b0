/*
 * Builds a Jzvd player view that hides nearly all standard controls and passes playback state,
 * progress and surface taps to a MYKJJzvdStdInterface, whose five methods match LuVLCMediaPlayer's
 * callback. init hides the controls and clears the video container's touch listener. setUp ignores
 * calls made within 200 ms of a fullscreen switch. The state and progress overrides call Jzvd
 * first and then notify mInterface. The changeUi and toggle methods have empty bodies, and most
 * other overrides only delegate to Jzvd.
 */
package com.cytavex.roadcontrol.View.CustomMedia;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.cytavex.roadcontrol.R;

import java.util.ArrayDeque;
import java.util.Timer;

public class MYKJJzvdStd extends Jzvd {

    private boolean mIsWifi;
    public MYKJJzvdStdInterface mInterface = null;

    private long lastClickTime = 0;
    private long doubleTime = 200;

    public ImageView thumbImageView;
    public ImageView tinyBackImageView;
    public TextView titleTextView;
    public ImageView batteryLevel;
    public LinearLayout batteryTimeLayout;
    public ProgressBar bottomProgressBar;
    public PopupWindow clarityPopWindow;
    public ProgressBar loadingProgressBar;
    public LinearLayout mRetryLayout;
    public ImageView backButton;
    public TextView clarity;
    public TextView videoCurrentTime;
    public TextView mRetryBtn;
    public TextView replayTextView;

    private ArrayDeque<Runnable> delayTask = new ArrayDeque<>();
    public static long LAST_GET_BATTERYLEVEL_TIME = 0;
    public static int LAST_GET_BATTERYLEVEL_PERCENT = 70;

    protected Dialog mProgressDialog;
    protected Dialog mVolumeDialog;
    protected Dialog mBrightnessDialog;
    protected static Timer DISMISS_CONTROL_VIEW_TIMER;
    protected ProgressBar mDialogProgressBar;
    protected TextView mDialogSeekTime;
    protected TextView mDialogTotalTime;
    protected ImageView mDialogIcon;
    protected ProgressBar mDialogVolumeProgressBar;
    protected TextView mDialogVolumeTextView;
    protected ImageView mDialogVolumeImageView;
    protected ProgressBar mDialogBrightnessProgressBar;
    protected TextView mDialogBrightnessTextView;

    public MYKJJzvdStd(Context context) {
        super(context);
    }

    public MYKJJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        // super.init runs first because the views looked up below and the inherited startButton
        // and textureViewContainer come from the layout it sets up; every id here must exist in
        // jz_layout_std or the following setVisibility call fails.
        super.init(context);
        batteryTimeLayout = findViewById(R.id.battery_time_layout);
        batteryTimeLayout.setVisibility(GONE);
        bottomProgressBar = findViewById(R.id.bottom_progress);
        bottomProgressBar.setVisibility(GONE);
        titleTextView = findViewById(R.id.title);
        titleTextView.setVisibility(GONE);
        backButton = findViewById(R.id.back);
        backButton.setVisibility(GONE);
        thumbImageView = findViewById(R.id.poster);
        thumbImageView.setVisibility(GONE);

        loadingProgressBar = findViewById(R.id.loading);
        loadingProgressBar.setVisibility(GONE);
        tinyBackImageView = findViewById(R.id.back_tiny);
        tinyBackImageView.setVisibility(GONE);

        batteryLevel = findViewById(R.id.battery_level);
        batteryLevel.setVisibility(GONE);
        videoCurrentTime = findViewById(R.id.video_current_time);
        videoCurrentTime.setVisibility(GONE);

        replayTextView = findViewById(R.id.replay_text);
        replayTextView.setVisibility(GONE);
        clarity = findViewById(R.id.clarity);
        clarity.setVisibility(GONE);
        mRetryBtn = findViewById(R.id.retry_btn);
        mRetryBtn.setVisibility(GONE);
        mRetryLayout = findViewById(R.id.retry_layout);
        mRetryLayout.setVisibility(GONE);

        startButton.setVisibility(GONE);

        // Clearing the listener removes the touch handling Jzvd puts on the video container.
        textureViewContainer.setOnTouchListener(null);

        // The retry button stays hidden but its clicks still go to onClick and on to Jzvd's
        // handler.
        mRetryBtn.setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std;
    }


    @Override
    public void setUp(JZDataSource jzDataSource, int screen, Class mediaInterfaceClass) {
        // gobakFullscreenTime and gotoFullscreenTime are inherited Jzvd timestamps; for example, a
        // call 150 ms after entering fullscreen returns here without changing the source, title or
        // screen mode.
        if (System.currentTimeMillis() - gobakFullscreenTime < 200) {
            return;
        }
        if (System.currentTimeMillis() - gotoFullscreenTime < 200) {
            return;
        }
        super.setUp(jzDataSource, screen, mediaInterfaceClass);
        // The title comes from the new data source, although init has already hidden the title
        // view; setScreen then applies the requested screen mode.
        titleTextView.setText(jzDataSource.title);
        setScreen(screen);
    }


    /**
     * 调整开始按钮的大小
     * @param size 新的宽高
     */
    public void changeStartButtonSize(int size) {
        // The start button and the loading bar both get width and height equal to size, so each
        // ends up square.
        ViewGroup.LayoutParams lp = startButton.getLayoutParams();
        lp.height = size;
        lp.width = size;
        lp = loadingProgressBar.getLayoutParams();
        lp.height = size;
        lp.width = size;
    }

    public void updateStartImage() {
    }

    public void setInterface(MYKJJzvdStdInterface mInterface) {
        this.mInterface = mInterface;
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public void onStatePreparingPlaying() {
        super.onStatePreparingPlaying();
    }

    @Override
    public void onStatePreparingChangeUrl() {
        super.onStatePreparingChangeUrl();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // Each forwarding override runs Jzvd's version first and then notifies mInterface only if
        // setInterface has supplied one.
        if(mInterface != null){
            mInterface.onStatePlaying();
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if(mInterface != null){
            mInterface.onStatePause();
        }
    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if(mInterface != null){
            mInterface.onStateAutoComplete();
        }
    }

    @Override
    public void startVideo() {
        super.startVideo();
    }

    public void setVideoUrl(String video_url){
        // Replaces the data source with one built from the URL and a null title without calling
        // setUp, so the title view and screen mode are left unchanged.
        this.jzDataSource = new JZDataSource(video_url, null);
    }

    void surfaceClickedAction()
    {
        if(mInterface != null){
            mInterface.surfaceClickedAction();
        }
    }

    @Override
    public void onClick(View v) {
        // Jzvd handles every click first; a click on surface_container is then also reported
        // through surfaceClickedAction.
        super.onClick(v);

        if (v.getId() == R.id.surface_container) {
            surfaceClickedAction();
        }
    }


    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int thumbImg, int bottomPro, int retryLayout) {
    }

    @Override
    public void setScreenNormal() {
        super.setScreenNormal();
    }

    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();
    }

    @Override
    public void setScreenTiny() {
        super.setScreenTiny();
    }

    @Override
    public void showWifiDialog() {
        super.showWifiDialog();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        // The progress values are passed on exactly as Jzvd received them.
        super.onProgress(progress, position, duration);

        if(mInterface != null){
            mInterface.onProgress(progress, position, duration);
        }
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
    }

    public void changeUiToNormal() {
    }

    public void changeUiToPreparing() {
    }

    public void changeUiToPlayingShow() {
    }

    public void changeUiToPlayingClear() {
    }

    public void changeUiToPauseShow() {
    }

    public void changeUiToPauseClear() {
    }

    public void changeUiToError() {
    }

    public void changeUIToPreparingChangeUrl() {
    }

    public void changeUIToPreparingPlaying() {
    }


    public void changeUiToComplete() {
    }

    @Override
    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    @Override
    public void showVolumeDialog(float deltaY, int volumePercent) {
        super.showVolumeDialog(deltaY, volumePercent);
    }

    @Override
    public void dismissVolumeDialog() {
        super.dismissVolumeDialog();
    }

    @Override
    public void showBrightnessDialog(int curBrightness) {
        super.showBrightnessDialog(curBrightness);
    }

    @Override
    public void dismissBrightnessDialog() {
        super.dismissBrightnessDialog();
    }

    public Dialog createDialogWithView(View localView) {
        // The returned dialog uses the jz_style_dialog_progress style and gets no content view.
        return new Dialog(getContext(), R.style.jz_style_dialog_progress);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
    }

    @Override
    public void reset() {
        super.reset();
    }

    public void onCLickUiToggleToClear() {
    }

    public void onClickUiToggle() {
    }

    /**
     * The owner of this view implements this interface; its five methods have the same signatures
     * as LuVLCMediaPlayer.LuVLCMediaPlayerCallback.
     */
    public interface MYKJJzvdStdInterface {
        void onStatePlaying();
        void onStatePause();
        void onStateAutoComplete();
        void onProgress(int progress, long position, long duration);
        void surfaceClickedAction();
    }
}
