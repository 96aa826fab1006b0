/*
 * Plays a list of locally stored recordings one at a time, using one of three playback engines:
 * the system player or ijk inside the MYKJJzvdStd view, or a separate VLC view. The list and a
 * start index come from Cytavex_FilesActivity. Every action branches on m_curMediaType, which is
 * saved under "lastMediaType" and read back in setupSubviews. Both player views report back
 * through this class's callbacks, which drive the seek bar, the time labels, the play button and
 * auto-advance. Previous, next and delete all move playIndex and fileModel together, then call
 * willStartPlay to reload the current engine.
 */
package com.cytavex.roadcontrol.Activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.cytavex.roadcontrol.DataCenter.Models.LuLocalFileModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuLocalFileSQLiteOpenHelper;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuDefaultSetting;
import com.cytavex.roadcontrol.Tools.LuLog;
import com.cytavex.roadcontrol.View.CustomMedia.JZMediaIjk;
import com.cytavex.roadcontrol.View.CustomMedia.LuVLCMediaPlayer;
import com.cytavex.roadcontrol.View.CustomMedia.MYKJJzvdStd;
import com.cytavex.roadcontrol.View.LuAlertDialog;
import com.cytavex.roadcontrol.View.LuLinearLayoutButton;

import java.util.List;

public class Cytavex_PlayBackActivity extends LuBasicActivity implements LuVLCMediaPlayer.LuVLCMediaPlayerCallback, MYKJJzvdStd.MYKJJzvdStdInterface, SeekBar.OnSeekBarChangeListener{

    private String TAG = "PlayBackActivity";

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.ib_land_prev_btn)
    ImageButton ib_land_prev_btn;

    @BindView(R.id.ib_land_next_btn)
    ImageButton ib_land_next_btn;

    @BindView(R.id.ib_prev_btn)
    LuLinearLayoutButton ib_prev_btn;

    @BindView(R.id.ib_next_btn)
    LuLinearLayoutButton ib_next_btn;

    @BindView(R.id.btn_play)
    ImageButton btn_play;

    @BindView(R.id.iv_preview)
    ImageView iv_preview;

    @BindView(R.id.seek_progress)
    SeekBar seek_progress;

    @BindView(R.id.ll_top_tool)
    LinearLayout ll_top_tool;

    @BindView(R.id.ll_bottom)
    LinearLayout ll_bottom;

    @BindView(R.id.tv_time)
    TextView tv_time;

    @BindView(R.id.tv_duration)
    TextView tv_duration;

    /**
     * Position of the current item in mLocalList. It is kept in step with fileModel by every
     * navigation path.
     */
    int playIndex = 0;
    private LuLocalFileModel fileModel = null;
    /**
     * This is the same list object that Cytavex_FilesActivity holds, not a copy. Removals made
     * here change that screen's data as well.
     */
    List<LuLocalFileModel> mLocalList = Cytavex_FilesActivity.mLocalList;

    /**
     * Item queued by autoPlayNext. It is cleared to null as soon as it is used, so a non-null
     * value only lasts within that call.
     */
    LuLocalFileModel autoPlayFileModel = null;
    MYKJJzvdStd jzvdStd = null;
    LuVLCMediaPlayer mVLCPlayer = null;
    /**
     * Tells onResume whether to start playback fresh or to resume after a pause.
     */
    private boolean _isFirstAppear = true;

    public static String JZMediaType_system = "JZMediaSystem";
    public static String JZMediaType_ijk = "JZMediaIjk";
    public static String JZMediaType_vlc = "JZMediaVLC";
    /**
     * Holds one of the three JZMediaType_* strings above. Comparisons use equals, so the stored
     * setting must match one of them exactly.
     */
    private String m_curMediaType = JZMediaType_system;

    public void initTitleBar() {

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_playback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title removal and the fullscreen flag come before super.onCreate, because window
        // features have to be requested before any content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        this.hideActionBar(true);
        playIndex = getIntent().getIntExtra("playindex", 0);
        // The index arrives through the intent, but the list itself is read from a static field on
        // Cytavex_FilesActivity rather than passed in. The index must therefore be valid for
        // that list at launch.
        fileModel = mLocalList.get(playIndex);
        setupSubviews();
    }

    @Override
    public void setupSubviews() {
        tv_title.setText(fileModel.fileTime);
        ib_land_prev_btn.setVisibility(View.GONE);
        ib_land_next_btn.setVisibility(View.GONE);

        seek_progress.setOnSeekBarChangeListener(this);
        jzvdStd = this.findViewById(R.id.jz_video);
        mVLCPlayer = this.findViewById(R.id.vlc_video);

        // Restores the engine the user last picked in helpBtnAction. A null or empty value falls
        // back to the system player.
        m_curMediaType = LuDefaultSetting.getStringForKey(m_context, "lastMediaType");
        if (m_curMediaType == null || m_curMediaType.equals("")){
            m_curMediaType = JZMediaType_system;
        }

        // Glide loads a preview frame from the video path into iv_preview. It stays visible until
        // onStatePlaying hides it.
        Glide.with(this).load(fileModel.filePath).into(iv_preview);

        // Only the view of the chosen engine is shown. The other layout is hidden, so two video
        // surfaces never overlap.
        if (m_curMediaType.equals(JZMediaType_ijk)){
            jzvdStd.setUp(fileModel.filePath, null, 0, JZMediaIjk.class);
            this.findViewById(R.id.vlc_layout).setVisibility(View.GONE);
            this.findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);
        }else if (m_curMediaType.equals(JZMediaType_system)){
            jzvdStd.setUp(fileModel.filePath, null, 0, JZMediaSystem.class);
            this.findViewById(R.id.vlc_layout).setVisibility(View.GONE);
            this.findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);
        }else if (m_curMediaType.equals(JZMediaType_vlc)){
            mVLCPlayer.setUp(fileModel.filePath);
            this.findViewById(R.id.jz_video_layout).setVisibility(View.GONE);
            this.findViewById(R.id.vlc_layout).setVisibility(View.VISIBLE);
        }
        LuLog.d(TAG, "player kernel is " + m_curMediaType);

        // Both views are wired to this activity even though only one plays. Either one can then
        // report progress and state after a switch in helpBtnAction.
        jzvdStd.setInterface(this);
        mVLCPlayer.setInterface(this);
        autoEnableExchangeButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume starts playback of the item set up in setupSubviews. Later resumes
        // continue from where onPause stopped.
        if (_isFirstAppear){
            _isFirstAppear = false;
            if (m_curMediaType.equals(JZMediaType_vlc)){
                mVLCPlayer.startVideo();
            }else {
                jzvdStd.startVideo();
            }
        }else {
            if (m_curMediaType.equals(JZMediaType_vlc)){
                mVLCPlayer.goOnPlayOnResume();
            }else {
                MYKJJzvdStd.goOnPlayOnResume();
            }
        }

    }

    @Override
    protected void onPause() {
        // Any exception from pausing is swallowed, so super.onPause is still reached.
        try {
            if (m_curMediaType.equals(JZMediaType_vlc)){
                mVLCPlayer.goOnPlayOnPause();
            }else {
                MYKJJzvdStd.goOnPlayOnPause();
            }
        }catch (Exception e){}

        LuLog.d(TAG, "onPause...");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The players are released after super.onDestroy. Release errors from the Jzvd side are
        // swallowed.
        super.onDestroy();
        LuLog.d(TAG, "onDestroy.......");
        if (m_curMediaType.equals(JZMediaType_vlc)){
            mVLCPlayer.stopVideo();
            mVLCPlayer.releaseAllVideos();
        }else {
            try {
                Jzvd.releaseAllVideos();
            }catch (Exception e){}
        }

    }

    @Override
    public void willReturnBack() {
        if (m_curMediaType.equals(JZMediaType_vlc)){
            mVLCPlayer.stopVideo();
        }else {
            // For the Jzvd engines, the player gets the back press first. If backPress returns
            // true, the player consumed it and the activity stays open.
            if (Jzvd.backPress()) {
                return;
            }
        }
        super.willReturnBack();
    }

    /**
     * Enables the arrows from the index alone. For a list of 4: index 0 disables previous and
     * enables next, and index 3 disables next.
     */
    void autoEnableExchangeButton(){
        ib_land_prev_btn.setEnabled(playIndex > 0);
        ib_prev_btn.setEnabled(playIndex > 0);

        ib_land_next_btn.setEnabled(playIndex < mLocalList.size() - 1);
        ib_next_btn.setEnabled(playIndex < mLocalList.size() - 1);
    }

    /**
     * Called after a video completes. With 3 items and playIndex 1, nextIndex 2 is valid, so the
     * title and arrows update and item 2 starts. With playIndex 2, nextIndex 3 is not below 3, so
     * nothing is queued and didStopPlay runs.
     */
    void autoPlayNext(){
        if (autoPlayFileModel == null){
            int nextIndex = playIndex + 1;
            if (nextIndex < mLocalList.size()){
                playIndex = nextIndex;
                autoEnableExchangeButton();
                fileModel = mLocalList.get(playIndex);
                tv_title.setText(fileModel.fileTime);
                autoPlayFileModel = fileModel;
            }
        }


        if (autoPlayFileModel != null){
            fileModel = autoPlayFileModel;
            autoPlayFileModel = null;
            willStartPlay();
        }else {
            didStopPlay();
        }
    }

    /**
     * Plays whatever fileModel currently holds, so callers must update fileModel before calling.
     * The time label is reset to 00:00 right away, before the first progress callback arrives.
     */
    void willStartPlay(){
        tv_time.setText("00:00");
        if (m_curMediaType.equals(JZMediaType_vlc)){
            mVLCPlayer.setUp(fileModel.filePath);
            Glide.with(this).load(fileModel.filePath).into(iv_preview);
            mVLCPlayer.startVideo();
        }else {
            // The Jzvd path only swaps the URL on the existing view. The engine class chosen in
            // setUp is kept.
            jzvdStd.setVideoUrl(fileModel.filePath);
            Glide.with(this).load(fileModel.filePath).into(iv_preview);
            jzvdStd.startVideo();
        }
    }

    /**
     * Returns the UI to its idle state. The seek bar stays disabled until onStatePlaying enables
     * it again.
     */
    void didStopPlay(){
        if (m_curMediaType.equals(JZMediaType_vlc)){
            mVLCPlayer.stopVideo();
        }else {
            jzvdStd.reset();
        }
        btn_play.setSelected(false);
        iv_preview.setVisibility(View.VISIBLE);
        seek_progress.setProgress(0);
        seek_progress.setEnabled(false);
        tv_time.setText("00:00");
    }

    /**
     * Set while a finger is on the seek bar. It stops onProgress from moving the thumb under the
     * user.
     */
    boolean isSliding = false;
    /**
     * Stores the percentage of the last manual seek, or -1 when none is pending. onProgress uses
     * it to ignore stale updates.
     */
    public int seekToManulPosition = -1;
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSliding = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (m_curMediaType.equals(JZMediaType_vlc)){
            // Converts the 0–100 percentage into a player position. Progress 40 with a duration of
            // 90000 gives 36000.
            long position = seekBar.getProgress() * mVLCPlayer.getDuration() / 100;
            seekToManulPosition = seekBar.getProgress();
            mVLCPlayer.seekTo(position);
        }else {
            // only seek while playing (5) or paused (6)
            if (jzvdStd.state == Jzvd.STATE_PLAYING ||
                    jzvdStd.state == Jzvd.STATE_PAUSE) {
                long time = seekBar.getProgress() *jzvdStd.getDuration() / 100;
                seekToManulPosition = seekBar.getProgress();
                jzvdStd.mediaInterface.seekTo(time);
                Log.i("JZVD", "seekTo " + time + " [" + this.hashCode() + "] ");
            }
        }
        isSliding = false;
    }

    /**
     * Only drags by the user update the time label, so the label previews the target time while
     * sliding. Progress 25 of 200000 gives 50000, shown through JZUtils.stringForTime.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (m_curMediaType.equals(JZMediaType_vlc)){
                long duration = mVLCPlayer.getDuration();
                tv_time.setText(JZUtils.stringForTime(progress * duration / 100));
            }else {
                long duration = jzvdStd.getDuration();
                tv_time.setText(JZUtils.stringForTime(progress * duration / 100));
            }
        }
    }

    @Override
    public void onProgress(int progress, long position, long duration) {

        // Player progress is ignored during a drag, so the thumb keeps the user's position.
        if (isSliding) return;

        // After a seek to 60, reports below 60 still come from before the jump and are dropped.
        // The first report of 60 or more clears the marker, and normal updates resume.
        if (seekToManulPosition != -1) {
            if (seekToManulPosition > progress) {
                return;
            } else {
                seekToManulPosition = -1;
            }
        }

        seek_progress.setProgress(progress);
        LuLog.i(TAG, "progress = " +progress + " position = " + position + " duration = " + duration);
        // The shown position is capped at the duration. A report of 101000 against 100000 displays
        // 100000.
        tv_time.setText(JZUtils.stringForTime(position > duration ? duration : position));
        tv_duration.setText(JZUtils.stringForTime(duration));
    }

    @Override
    public void onStateAutoComplete() {
        LuLog.d(TAG, "onStateAutoComplete");
        didStopPlay();
        autoPlayNext();
    }

    @Override
    public void onStatePlaying() {
        LuLog.d(TAG, "onStatePlaying");
        btn_play.setSelected(true);
        iv_preview.setVisibility(View.GONE);
        seek_progress.setEnabled(true);
    }

    @Override
    public void onStatePause() {
        LuLog.d(TAG, "onStatePause");
        btn_play.setSelected(false);
    }

    @Override
    public void surfaceClickedAction() {
        if (ll_bottom.getVisibility() == View.VISIBLE){
            ll_bottom.setVisibility(View.GONE);
            ll_top_tool.setVisibility(View.GONE);
            if (isLandscape){
                ib_land_prev_btn.setVisibility(View.GONE);
                ib_land_next_btn.setVisibility(View.GONE);
            }
        }else {
            ll_bottom.setVisibility(View.VISIBLE);
            ll_top_tool.setVisibility(View.VISIBLE);
            if (isLandscape){
                ib_land_prev_btn.setVisibility(View.VISIBLE);
                ib_land_next_btn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set by fullscreenBtnAction at the time of the request and again by checkScreenOrigination
     * when the configuration changes.
     */
    private boolean isLandscape = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            checkScreenOrigination(true);
        }else {
            checkScreenOrigination(false);
        }
    }

    /**
     * Portrait shows the bottom tool row and hides the side arrows. Landscape does the reverse, so
     * one pair of prev/next controls is visible at a time.
     */
    public void checkScreenOrigination(boolean landscape){
        if (!landscape) {
            LuLog.d(TAG, "default is landscape false");
            isLandscape = false;
            findViewById(R.id.ll_bottom_tool).setVisibility(View.VISIBLE);
            ib_land_next_btn.setVisibility(View.GONE);
            ib_land_prev_btn.setVisibility(View.GONE);
        }else {
            LuLog.d(TAG, "default is landscape true");
            isLandscape = true;
            findViewById(R.id.ll_bottom_tool).setVisibility(View.GONE);
            ib_land_next_btn.setVisibility(View.VISIBLE);
            ib_land_prev_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 各种点击事件
     */
    public void fullscreenBtnAction(View view){
        // This only requests an orientation. The layout switch itself happens in
        // checkScreenOrigination via onConfigurationChanged. SENSOR_LANDSCAPE lets the sensor
        // choose either landscape direction.
        if (isLandscape){
            isLandscape = false;
            LuLog.i(TAG, "exit fullscreen...");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            isLandscape = true;
            LuLog.i(TAG, "enter fullscreen...");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public void backBtnAction(View view){
        willReturnBack();
    }

    public void playBtnAction(View view){
        // For VLC, play, pause and start are chosen from its playState. Any other state leaves the
        // tap without effect.
        if (m_curMediaType.equals(JZMediaType_vlc)){
            if (mVLCPlayer.playState == LuVLCMediaPlayer.LuVideoPlayState_pause){
                mVLCPlayer.goOnPlayOnResume();
            }else if (mVLCPlayer.playState == LuVLCMediaPlayer.LuVideoPlayState_play){
                mVLCPlayer.goOnPlayOnPause();
            }else if (mVLCPlayer.playState == LuVLCMediaPlayer.LuVideoPlayState_stoped){
                mVLCPlayer.startVideo();
            }
        }else {
            // 6: paused, 5: playing, 0: normal
            if (jzvdStd.state == Jzvd.STATE_PAUSE) {
                MYKJJzvdStd.goOnPlayOnResume();
            } else if (jzvdStd.state == Jzvd.STATE_PLAYING) {
                MYKJJzvdStd.goOnPlayOnPause();
            } else if (jzvdStd.state == Jzvd.STATE_NORMAL) {
                jzvdStd.startVideo();
            }
        }

    }

    /**
     * Playback is paused while the confirmation dialog is open. Answer 0 resumes it and deletes
     * nothing.
     */
    public void deleteBtnAction(View view){

        if (m_curMediaType.equals(JZMediaType_vlc)){
            mVLCPlayer.goOnPlayOnPause();
        }else {
            MYKJJzvdStd.goOnPlayOnPause();
        }

        new LuAlertDialog(m_context, getString(R.string.cytavex_setting_restore_confirm),
                new LuAlertDialog.LuSheepPopupDialogInterface() {
            @Override
            public void didSelectValue(int index) {
                if (index == 0){
                    if (m_curMediaType.equals(JZMediaType_vlc)){
                        mVLCPlayer.goOnPlayOnResume();
                    }else {
                        MYKJJzvdStd.goOnPlayOnResume();
                    }
                    return;
                }
                // The item being deleted is captured before fileModel is moved to its neighbour.
                // The database delete below still gets the right record.
                final LuLocalFileModel fileModel = Cytavex_PlayBackActivity.this.fileModel;
                // Removal works on the list shared with Cytavex_FilesActivity by reference, so
                // that screen sees the deletion too.
                mLocalList.remove(fileModel);
                // Keeps the same index when possible, so the following item takes the deleted
                // one's place. With 3 items and playIndex 2, the size drops to 2, and 2 is greater
                // than 1, so playIndex becomes 1.
                if (mLocalList.size() > 0){
                    if (playIndex > mLocalList.size() - 1){
                        playIndex--;
                    }
                    Cytavex_PlayBackActivity.this.fileModel = mLocalList.get(playIndex);
                    tv_title.setText(Cytavex_PlayBackActivity.this.fileModel.fileTime);

                    //需要停止当前播放
                    if (m_curMediaType.equals(JZMediaType_vlc)){
                        mVLCPlayer.stopVideo();
                        mVLCPlayer.releaseAllVideos();
                    }else {
                        jzvdStd.reset();
                    }
                    willStartPlay();
                }else {
                    if (m_curMediaType.equals(JZMediaType_vlc)){
                        mVLCPlayer.stopVideo();
                        mVLCPlayer.releaseAllVideos();
                    }else {
                        jzvdStd.reset();
                    }
                }
                autoEnableExchangeButton();
                // The database row is removed after the in-memory list and UI have been updated.
                LuLocalFileSQLiteOpenHelper.getInstance(m_context).deleteFile(fileModel);
                showMessage(m_context, R.string.cytavex_file_delete_succeed);
                // A static flag read by Cytavex_FilesActivity. It is set after every confirmed
                // delete.
                Cytavex_FilesActivity.needAutoConnect = true;
                // With nothing left to play, the screen closes.
                if (mLocalList.size() == 0){
                    willReturnBack();
                }
            }
        });
    }

    /**
     * The arrow states are computed from the new index before the range check.
     */
    public void prevBtnAction(View view){
        playIndex--;
        ib_land_prev_btn.setEnabled(playIndex > 0);
        ib_prev_btn.setEnabled(playIndex > 0);

        ib_land_next_btn.setEnabled(playIndex < mLocalList.size() - 1);
        ib_next_btn.setEnabled(playIndex < mLocalList.size() - 1);

        // If the index falls below zero, it is put back to 0 and nothing reloads. Otherwise the
        // previous item plays after the current engine is torn down.
        if (playIndex < 0){
            playIndex = 0;
        }else {
            fileModel = mLocalList.get(playIndex);
            tv_title.setText(fileModel.fileTime);
            //need reset
            if (m_curMediaType.equals(JZMediaType_vlc)){
                mVLCPlayer.stopVideo();
                mVLCPlayer.releaseAllVideos();
            }else {
                jzvdStd.reset();
            }
            willStartPlay();
        }

    }

    public void nextBtnAction(View view){
        playIndex++;
        ib_land_prev_btn.setEnabled(playIndex > 0);
        ib_prev_btn.setEnabled(playIndex > 0);

        ib_land_next_btn.setEnabled(playIndex < mLocalList.size() - 1);
        ib_next_btn.setEnabled(playIndex < mLocalList.size() - 1);
        // Past the last item, the index is clamped to size − 1 and playback is left as it is.
        if (playIndex >= mLocalList.size()){
            playIndex = mLocalList.size() - 1;
        }else {
            fileModel = mLocalList.get(playIndex);
            tv_title.setText(fileModel.fileTime);
            //need reset
            if (m_curMediaType.equals(JZMediaType_vlc)){
                mVLCPlayer.stopVideo();
                mVLCPlayer.releaseAllVideos();
            }else {
                jzvdStd.reset();
            }
            willStartPlay();
        }
    }

    public void helpBtnAction(View view){
        new LuAlertDialog(m_context, getString(R.string.playback_will_change_player_tip), getString(R.string.cytavex_cancel), getString(R.string.playback_will_change_player_ok), new LuAlertDialog.LuSheepPopupDialogInterface() {
            @Override
            public void didSelectValue(int index) {
                // Answer 0 is the cancel button, so the engine is left unchanged.
                if (index == 0){
                    return;
                }
                // Each confirmation cycles the kernel in the order system → VLC → ijk → system.
                // The old player is released before the new one is set up so two engines never
                // hold the video at once. The system kernel is not paused first: its release
                // clears the player at once, and a pause still queued would then crash.
                if (m_curMediaType.equals(JZMediaType_system)){
                    Jzvd.releaseAllVideos();
                    m_curMediaType = JZMediaType_vlc;
                }else if (m_curMediaType.equals(JZMediaType_ijk)){
                    MYKJJzvdStd.goOnPlayOnPause();
                    Jzvd.releaseAllVideos();
                    m_curMediaType = JZMediaType_system;
                }else if (m_curMediaType.equals(JZMediaType_vlc)){
                    mVLCPlayer.stopVideo();
                    mVLCPlayer.releaseAllVideos();
                    m_curMediaType = JZMediaType_ijk;
                }

                // The new engine is saved, so setupSubviews picks it up on the next launch of this
                // screen.
                LuDefaultSetting.setStringForKey(m_context, m_curMediaType, "lastMediaType");

                // The current file is set up again on the new engine and started at once. Playback
                // restarts from the beginning rather than the old position.
                if (m_curMediaType.equals(JZMediaType_ijk)) {
                    jzvdStd.setUp(fileModel.filePath, null, 0, JZMediaIjk.class);
                    Cytavex_PlayBackActivity.this.findViewById(R.id.vlc_layout).setVisibility(View.GONE);
                    Cytavex_PlayBackActivity.this.findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);
                    jzvdStd.startVideo();
                }else if (m_curMediaType.equals(JZMediaType_system)) {
                    jzvdStd.setUp(fileModel.filePath, null, 0, JZMediaSystem.class);
                    Cytavex_PlayBackActivity.this.findViewById(R.id.vlc_layout).setVisibility(View.GONE);
                    Cytavex_PlayBackActivity.this.findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);
                    jzvdStd.startVideo();
                }else if (m_curMediaType.equals(JZMediaType_vlc)){
                    Cytavex_PlayBackActivity.this.findViewById(R.id.jz_video_layout).setVisibility(View.GONE);
                    Cytavex_PlayBackActivity.this.findViewById(R.id.vlc_layout).setVisibility(View.VISIBLE);
                    mVLCPlayer.setUp(fileModel.filePath);
                    mVLCPlayer.startVideo();
                }
                LuLog.d(TAG, "player kernel is changed to " + m_curMediaType);
                showMessage(m_context, String.format("%s: %s", getString(R.string.playback_will_change_player_succeed), m_curMediaType));
            }
        });
    }
}
