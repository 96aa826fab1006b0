/*
 * Exercises the playback screen on downloaded videos, across the three kernels. Before each test,
 * two 3-second files are written to the video folder, inserted into the local file database and
 * registered with the shadowed MediaPlayer. Home's files button then opens the files screen. Tests
 * tap a row to open playback, then call until, which advances the main looper and supplies the
 * SurfaceTexture a real display would give the player's TextureView. playing() is the shared check
 * that playback is under way. The kernel choice persists under the lastMediaType setting. tearDown
 * releases all videos, clears the saved surface and empties the LocalFileModel table, so each test
 * sees only its own two rows.
 */
package com.cytavex.roadcontrol.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cytavex.roadcontrol.AppHost;
import com.cytavex.roadcontrol.DataCenter.Models.LuLocalFileModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuLocalFileSQLiteOpenHelper;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuDefaultSetting;
import com.cytavex.roadcontrol.Tools.LuFileManager;
import com.cytavex.roadcontrol.View.CustomMedia.JZMediaIjk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/** Job 7: playback of the downloaded files with its three kernels, opened from the files screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackTest {
    /**
     * These times are shown as the screen's title and decide the order of the files. With newest
     * first, B.MP4 (NEWER) comes before A.MP4 (OLDER).
     */
    private static final String OLDER = "2024-05-01 10:00:00";
    private static final String NEWER = "2024-05-01 11:00:00";
    /**
     * Kept so that deletion can be checked on disk.
     */
    private File older;
    private File newer;
    /**
     * The files screen: tap reads its rows and follows the activity it starts.
     */
    private Activity files;
    /**
     * TextureViews that have already been given a surface, compared by identity. A view that is
     * new after a kernel change or a new file gets a surface once; a view already given one is
     * never given another.
     */
    private final Set<TextureView> shown = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Two downloaded 3 s videos, in the local database and on disk; Home → Files (newest first). */
    @Before
    public void twoDownloadedVideosOnTheFilesScreen() throws Exception {
        Activity home = AppHost.startAtHome("440GPS");
        older = download("A.MP4", OLDER);
        newer = download("B.MP4", NEWER);
        // Both downloads happen before the click, so the files screen lists both rows when it
        // opens.
        home.findViewById(R.id.btn_files).performClick();
        files = AppHost.follow(home);
    }

    @After
    public void tearDown() {
        // Jzvd keeps static state across activities. Releasing all videos and nulling
        // SAVED_SURFACE keeps one test's player and surface from reaching the next test.
        Jzvd.releaseAllVideos();
        JZMediaInterface.SAVED_SURFACE = null;
        // The null where clause deletes every row, since the database helper instance outlives the
        // activities.
        LuLocalFileSQLiteOpenHelper.getInstance(AppHost.app()).getWritableDatabase().delete("LocalFileModel", null, null);
    }

    private static File download(String name, String time) throws Exception {
        File file = new File(LuFileManager.VIDEO_FILE_PATH, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(3_000_000); // the ijk and VLC stand-ins take 1000 bytes a millisecond: 3 s
        }
        // Registers the file in the local database with its path, time and length, which the files
        // screen lists.
        LuLocalFileSQLiteOpenHelper.getInstance(AppHost.app()).insertModel(
                new LuLocalFileModel(name, name, file.getPath(), null, time, "3", file.length(), 0));
        // The host's part: Android's MediaPlayer (shadowed) is told the media, whose first frame shows at 1 ms.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 10);
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Keyed by the file path, which is the data source the system kernel sets.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
        return file;
    }

    /** Taps the files screen's row of that file, which opens playback. */
    private Cytavex_PlayBackActivity tap(String name) throws Exception {
        // findByText returns the TextView holding the name. The loop climbs parents up to the view
        // directly under the RecyclerView, which is the row that takes the click.
        View row = AppHost.findByText(files.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        return (Cytavex_PlayBackActivity) AppHost.follow(files);
    }

    /**
     * Runs the app and its clock until the condition holds. A display hands a shown TextureView its
     * SurfaceTexture when it draws it; Robolectric draws none, so the host hands it here.
     */
    private void until(Cytavex_PlayBackActivity a, BooleanSupplier condition) throws Exception {
        // Polls in real time for up to 20 s. On each poll the current TextureView gets its surface
        // the first time it is shown, and the main looper's clock advances 50 ms so the shadowed
        // player's schedule moves on.
        AppHost.waitFor(() -> {
            TextureView view = a.jzvdStd.textureView;
            // shown.add returns false for a view already handled, so the listener fires once per
            // view. A view that is not yet shown is skipped until a later poll.
            if (view != null && view.isShown() && shown.add(view)) {
                view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
            }
            AppHost.idle(50);
            return condition.getAsBoolean();
        }, 20000);
    }

    private static boolean playing(Cytavex_PlayBackActivity a) {
        // All three must hold: the play button is selected, the preview is hidden and the seek bar
        // is enabled. The end of the first test checks the opposite state.
        return a.btn_play.isSelected() && a.iv_preview.getVisibility() == View.GONE && a.seek_progress.isEnabled();
    }

    private static void answer(int button) {
        // Clicks the given button in the most recently shown dialog, which must already be on
        // screen.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void playsTheTappedFileThenTheNextAndStopsAtTheLast() throws Exception {
        // The tapped file opens first. As the newest, it has no previous file and one next file.
        Cytavex_PlayBackActivity a = tap("B.MP4");
        assertEquals(NEWER, a.tv_title.getText().toString());
        until(a, () -> playing(a));
        // With no kernel saved yet, playback uses JZMediaSystem.
        assertTrue(a.jzvdStd.mediaInterface instanceof JZMediaSystem);
        assertFalse(a.ib_prev_btn.isEnabled());
        assertTrue(a.ib_next_btn.isEnabled());
        // Progress 30 of 100 is about 900 ms of the 3000 ms file.
        until(a, () -> a.seek_progress.getProgress() >= 30);
        assertEquals("00:03", a.tv_duration.getText().toString());

        // When the file ends, the screen moves on to the next file by itself. The older file is
        // last, so next turns off and previous turns on.
        until(a, () -> OLDER.equals(a.tv_title.getText().toString()) && playing(a));
        assertTrue(a.ib_prev_btn.isEnabled());
        assertFalse(a.ib_next_btn.isEnabled());

        // After the last file ends nothing follows: the preview comes back, the player returns to
        // STATE_NORMAL and the title stays on the older file.
        until(a, () -> a.iv_preview.getVisibility() == View.VISIBLE);
        assertFalse(a.btn_play.isSelected());
        assertFalse(a.seek_progress.isEnabled());
        assertEquals(Jzvd.STATE_NORMAL, a.jzvdStd.state);
        assertEquals(OLDER, a.tv_title.getText().toString());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndPlaysTheNextAndTheLastClosesTheScreen() throws Exception {
        Cytavex_PlayBackActivity a = tap("B.MP4");
        until(a, () -> playing(a));
        // Delete pauses playback before asking; cancel resumes it and keeps the file.
        a.findViewById(R.id.ib_delete_btn).performClick();
        assertEquals(Jzvd.STATE_PAUSE, a.jzvdStd.state);
        answer(R.id.btn_cancel);
        until(a, () -> playing(a));
        assertTrue(newer.exists());

        a.findViewById(R.id.ib_delete_btn).performClick();
        // Confirm removes the file from disk, its database row and its entry in the files screen's
        // static list. It then shows a toast and moves to the remaining file, with both arrows off
        // because it is now alone.
        answer(R.id.btn_confirm);
        assertFalse(newer.exists());
        assertNull(LuLocalFileSQLiteOpenHelper.getInstance(a).queryFileByFileID("B.MP4"));
        assertEquals(1, Cytavex_FilesActivity.mLocalList.size());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(OLDER, a.tv_title.getText().toString());
        assertFalse(a.ib_prev_btn.isEnabled());
        assertFalse(a.ib_next_btn.isEnabled());
        until(a, () -> playing(a));

        // Deleting the only file left empties the list and finishes the screen.
        a.findViewById(R.id.ib_delete_btn).performClick();
        answer(R.id.btn_confirm);
        assertFalse(older.exists());
        assertTrue(Cytavex_FilesActivity.mLocalList.isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void helpCyclesTheKernelSavesItAndTheNextOpeningUsesIt() throws Exception {
        Cytavex_PlayBackActivity a = tap("B.MP4");
        until(a, () -> playing(a));
        // Help followed by confirm moves to the next kernel in the cycle system, VLC, ijk, system,
        // and saves its name under lastMediaType.
        a.findViewById(R.id.btn_help).performClick();
        answer(R.id.btn_confirm);
        assertEquals("JZMediaVLC", LuDefaultSetting.getStringForKey(a, "lastMediaType"));
        // VLC plays in its own layout; the Jzvd layout is hidden and the Jzvd player is reset to
        // STATE_NORMAL.
        assertEquals(View.VISIBLE, a.findViewById(R.id.vlc_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.jz_video_layout).getVisibility());
        assertEquals(Jzvd.STATE_NORMAL, a.jzvdStd.state);
        until(a, () -> playing(a) && a.seek_progress.getProgress() >= 30);
        assertEquals("00:03", a.tv_duration.getText().toString());

        a.findViewById(R.id.btn_help).performClick();
        answer(R.id.btn_confirm);
        assertEquals("JZMediaIjk", LuDefaultSetting.getStringForKey(a, "lastMediaType"));
        assertEquals(View.GONE, a.findViewById(R.id.vlc_layout).getVisibility());
        assertTrue(a.jzvdStd.mediaInterface instanceof JZMediaIjk);
        until(a, () -> playing(a) && a.seek_progress.getProgress() >= 30);

        // A new screen reads the saved kernel, so A.MP4 opens with ijk, the last choice made on
        // B.MP4.
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
        Cytavex_PlayBackActivity b = tap("A.MP4");
        assertTrue(b.jzvdStd.mediaInterface instanceof JZMediaIjk);
        until(b, () -> playing(b));
        // A third switch wraps from ijk back to system.
        b.findViewById(R.id.btn_help).performClick();
        answer(R.id.btn_confirm);
        assertEquals("JZMediaSystem", LuDefaultSetting.getStringForKey(b, "lastMediaType"));
        assertTrue(b.jzvdStd.mediaInterface instanceof JZMediaSystem);
        until(b, () -> playing(b));
    }

    @Test
    public void theDeleteButtonDropsItsStateTintWhenEnabledOrDeselectedAgain() throws Exception {
        View delete = tap("B.MP4").findViewById(R.id.ib_delete_btn); // a normal image, no disabled or selected one
        ImageView icon = delete.findViewById(R.id.left_imageview);
        // Disabling or selecting puts a color filter on the icon. Enabling or deselecting removes
        // it, so the normal image returns unchanged.
        delete.setEnabled(false);
        assertNotNull(icon.getColorFilter());
        delete.setEnabled(true);
        assertNull(icon.getColorFilter());
        delete.setSelected(true);
        assertNotNull(icon.getColorFilter());
        delete.setSelected(false);
        assertNull(icon.getColorFilter());
    }

    @Test
    public void playPauseSeekPrevNextFullscreenAndBack() throws Exception {
        Cytavex_PlayBackActivity a = tap("B.MP4");
        until(a, () -> playing(a));
        a.btn_play.performClick();
        assertEquals(Jzvd.STATE_PAUSE, a.jzvdStd.state);
        assertFalse(a.btn_play.isSelected());

        SeekBar bar = a.seek_progress; // dragged to three quarters while paused
        // x lies three quarters of the way along the track between the paddings. On the 3000 ms
        // file, progress 75 maps to 2250 ms, shown as 00:02.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot make a tap that moves the thumb straight there.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertEquals(75, bar.getProgress());
        assertEquals("00:02", a.tv_time.getText().toString());
        // The seek reaches the kernel while paused, so the position stays at exactly 2250 until
        // play resumes, and then grows past it.
        until(a, () -> a.jzvdStd.mediaInterface.getCurrentPosition() == 2250);
        a.btn_play.performClick();
        until(a, () -> playing(a) && a.jzvdStd.mediaInterface.getCurrentPosition() > 2250);

        a.ib_next_btn.performClick();
        assertEquals(OLDER, a.tv_title.getText().toString());
        assertTrue(a.ib_prev_btn.isEnabled());
        assertFalse(a.ib_next_btn.isEnabled());
        until(a, () -> playing(a));
        a.ib_prev_btn.performClick();
        assertEquals(NEWER, a.tv_title.getText().toString());
        until(a, () -> playing(a));

        a.findViewById(R.id.btn_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        // Robolectric does not rotate when an orientation is requested, so a landscape
        // configuration is copied from the current one and delivered here.
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        a.onConfigurationChanged(land); // what Android delivers on the turn (the manifest handles orientation)
        // In landscape the bottom tool bar hides and the landscape next button shows.
        assertEquals(View.GONE, a.findViewById(R.id.ll_bottom_tool).getVisibility());
        assertEquals(View.VISIBLE, a.ib_land_next_btn.getVisibility());
        a.findViewById(R.id.btn_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }
}
