/*
 * Robolectric tests that drive Cytavex_FilesActivity against a DashcamStandIn of a chosen model,
 * either the 440GPS or the 430W. They check the device and locked-video listings, the tab
 * selection, the date headers, downloads into the LuFileManager folders, deleting on the device
 * and locally, the mode changes made on entering and leaving the screen, and the GPS text parsing
 * in LuLocalFileModel. Most tests call openFiles first, which starts the dashcam, points AppHost
 * at its port and follows Home's files button into the activity. The helpers row, names, menu and
 * alertText then read the RecyclerView and the latest dialog. tearDown resets the downloads, the
 * data center connection, the dialog, the LocalFileModel table and both file folders, since these
 * outlive a single test.
 */
package com.cytavex.roadcontrol.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytavex.roadcontrol.AppHost;
import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.DataCenter.Models.LuLocalFileModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuLocalFileSQLiteOpenHelper;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuDownloadManager;
import com.cytavex.roadcontrol.Tools.LuFileManager;
import com.cytavex.roadcontrol.View.LuDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.DashcamStandIn;

/** Jobs 6 and 10: the files screen against the dashcam stand-in, and the GPS track of a video. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Null until openFiles runs, so tearDown stops it only when a test got that far.
     */
    private DashcamStandIn dashcam;
    /**
     * The activity reached from Home, set by openFiles and read by every helper below.
     */
    private Cytavex_FilesActivity files;

    @After
    public void tearDown() {
        // Cancels any download a test left running before its target folders are emptied further
        // down.
        LuDownloadManager.getInstance(AppHost.app()).cancelAllDownload();
        LuRTSPDataCenter.shareInstance().disConnectDevice();
        // ignoreHeartBeat lives on the shared data center instance, so it is put back to false
        // here; otherwise a value set during one test would carry into the next.
        LuRTSPDataCenter.shareInstance().ignoreHeartBeat = false;
        LuDialog.getInstance().close();
        // Removing every LocalFileModel row makes the local tab of the next test start empty,
        // which the first test asserts.
        LuLocalFileSQLiteOpenHelper.getInstance(AppHost.app()).getWritableDatabase().delete("LocalFileModel", null, null);
        for (String dir : new String[]{LuFileManager.VIDEO_FILE_PATH, LuFileManager.TMP_FILE_PATH}) {
            // Both folders must exist at this point, because File.listFiles returns null for a
            // missing directory.
            for (File f : new File(dir).listFiles()) {
                f.delete();
            }
        }
        // Still null when a test never reached openFiles.
        if (dashcam != null) {
            dashcam.stop();
        }
    }

    /** Home → the files button (local tab first), with the dashcam stand-in of that model. */
    private void openFiles(String model) throws Exception {
        // Started with port 0, and the port actually in use is read back through port() for both
        // AppHost settings.
        dashcam = DashcamStandIn.start(0, model);
        AppHost.useDashcam(dashcam.port());
        AppHost.usePushServer(dashcam.port());   // Home's update check stays local (answered 404)
        Activity home = AppHost.startAtHome(model);
        // follow returns the activity Home started, which must be a Cytavex_FilesActivity or the
        // cast throws.
        home.findViewById(R.id.btn_files).performClick();
        files = (Cytavex_FilesActivity) AppHost.follow(home);
    }

    private void tap(int id) throws Exception {
        files.findViewById(id).performClick();
        // Taps that load from the dashcam show LuDialog. Waiting up to 20000 ms for it to close
        // lets the assertions that follow see the reloaded list.
        AppHost.waitFor(() -> !LuDialog.getInstance().isShowing(), 20000);
    }

    /** Lays the list out tall enough for every row and returns row i. */
    private View row(int i) {
        RecyclerView rv = files.findViewById(R.id.rv_list);
        // Measures and lays out at 480 by 8000 px, both EXACTLY, so the RecyclerView binds a
        // holder for every row that fits; a row outside the laid-out height has no holder, and the
        // next line then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 8000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Counts adapter items, then reads each row's tv_filename in adapter order, laying out the
        // list again on every row call.
        int count = ((RecyclerView) files.findViewById(R.id.rv_list)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            names.add(((TextView) row(i).findViewById(R.id.tv_filename)).getText().toString());
        }
        return names;
    }

    private View dialog() {
        // The most recent dialog Robolectric recorded, whether or not it is still showing.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The edit image of the action bar, then a choice of its menu (0 list, 1 titles, 2 edit). */
    private void menu(int choice) {
        files.findViewById(R.id.right_button).performClick();
        ListView list = dialog().findViewById(R.id.listview);
        // Position and id are both set to choice, and the list must already have a child at that
        // index.
        list.performItemClick(list.getChildAt(choice), choice, choice);
    }

    private String alertText() {
        // The body text of the latest alert, which the deletion tests compare against string
        // resources.
        return ((TextView) dialog().findViewById(R.id.tv_detail)).getText().toString();
    }

    @Test
    public void nvtVideosAndLockedVideosListApartUnderDateHeadersAndBackRestoresTheDashcam() throws Exception {
        openFiles("440GPS");
        // The local tab is opened first, and with the table emptied by tearDown it lists nothing.
        assertEquals(0, names().size());

        assertTrue(files.findViewById(R.id.btn_local).isSelected());
        tap(R.id.btn_video);
        // Device videos are listed newest first, going by the timestamp in each name.
        assertEquals(Arrays.asList("2024_0502_083000_003.MP4", "2024_0501_101600_002.MP4", "2024_0501_101500_001.MP4"), names());
        assertTrue(files.findViewById(R.id.btn_video).isSelected());
        assertFalse(files.findViewById(R.id.btn_local).isSelected());
        assertEquals("0", dashcam.setting("2001"));   // recording stopped
        assertEquals("2", dashcam.setting("3001"));   // playback mode
        // A header above each date group: above rows 0 and 1, none between rows 1 and 2 (one date).
        int header = files.getResources().getDimensionPixelSize(R.dimen.general_margin_40);
        // The header height is general_margin_40. Row 0 (2024_0502) sits one header below the
        // list's top, row 1 (2024_0501) one header below row 0's bottom, and row 2 shares row 1's
        // date, so it starts where row 1 ends.
        assertEquals(header, row(0).getTop());
        assertEquals(header, row(1).getTop() - row(0).getBottom());
        assertEquals(row(1).getBottom(), row(2).getTop());

        tap(R.id.btn_lock_video);
        assertEquals(Arrays.asList("2024_0502_083100_005.MP4", "2024_0501_101700_004.MP4"), names());

        // Back finishes the activity. The checks after the wait read the dashcam settings changed
        // on the way out and the data center's device type.
        files.onBackPressed();
        AppHost.waitFor(files::isFinishing, 20000);
        assertEquals("1", dashcam.setting("3001"));   // movie mode again
        assertEquals("1", dashcam.setting("2001"));   // recording again
        assertEquals(LuRTSPDataCenter.LuDeviceType_none, LuRTSPDataCenter.shareInstance().deviceType);
    }

    @Test
    public void mstarNormalAndEventVideosListApartInPlaybackMode() throws Exception {
        // The 430W is driven through a Playback setting with enter and exit values, rather than
        // the numbered settings used for the 440GPS.
        openFiles("430W");
        tap(R.id.btn_video);
        // The .TS names carry yyyyMMdd-HHmmss and are listed newest first, as on the 440GPS.
        assertEquals(Arrays.asList("20240502-083000.TS", "20240501-101600.TS", "20240501-101500.TS"), names());
        assertEquals("enter", dashcam.setting("Playback"));
        tap(R.id.btn_lock_video);
        assertEquals(Arrays.asList("20240502-083100.TS", "20240501-101700.TS"), names());

        files.onBackPressed();
        AppHost.waitFor(files::isFinishing, 20000);
        assertEquals("exit", dashcam.setting("Playback"));
    }

    @Test
    public void aDownloadedVideoShowsInTheLocalTabAndOpensPlayback() throws Exception {
        openFiles("440GPS");
        // The download starts from the locked tab, so the local copy later keeps the lock_video
        // type.
        tap(R.id.btn_lock_video);
        row(0).findViewById(R.id.btn_download).performClick();
        // rl_download going GONE on row 0 marks the download as finished.
        AppHost.waitFor(() -> row(0).findViewById(R.id.rl_download).getVisibility() == View.GONE, 20000);
        assertEquals(64 * 1024, new File(LuFileManager.VIDEO_FILE_PATH, "2024_0502_083100_005.MP4").length());

        tap(R.id.btn_local);
        assertEquals(Arrays.asList("2024_0502_083100_005.MP4"), names());
        // mLocalList is a static list on the activity, read directly to check the type stored for
        // the downloaded file.
        assertEquals(LuLocalFileModel.HWLocalFileType_lock_video, Cytavex_FilesActivity.mLocalList.get(0).filetype);
        row(0).performClick();
        // getNextStartedActivity consumes the intent, so the assertNull further down sees only
        // what was started after this point.
        Intent playback = shadowOf(files).getNextStartedActivity();
        assertEquals(Cytavex_PlayBackActivity.class.getName(), playback.getComponent().getClassName());
        // playindex is the row's position in the local list, 0 for its only file.
        assertEquals(0, playback.getIntExtra("playindex", -1));

        // A device video not downloaded does not play.
        tap(R.id.btn_video);
        // Row 0 of the device tab is 2024_0502_083000_003.MP4, which was never downloaded.
        row(0).performClick();
        assertNull(shadowOf(files).getNextStartedActivity());
        assertEquals(files.getString(R.string.cytavex_file_play_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aResumedDownloadKeepsOnlyTheFileDespiteAnErrorOrAnIgnoredRange() throws Exception {
        // 1000 bytes sit under the video's own name in TMP_FILE_PATH before the screen opens, so
        // the download resumes from them.
        File temp = new File(LuFileManager.TMP_FILE_PATH, "2024_0502_083100_005.MP4");
        Files.write(temp.toPath(), new byte[1000]);   // left by an interrupted download
        openFiles("440GPS");
        tap(R.id.btn_lock_video);
        // From here on, every download request gets HTTP 500.
        dashcam.answerDownloadsWith(500);
        row(0).findViewById(R.id.btn_download).performClick();
        AppHost.idle(0);
        // The button is deselected once the failed attempt ends, and the partial file is still
        // exactly 1000 bytes, so the error answer appended nothing.
        AppHost.waitFor(() -> !row(0).findViewById(R.id.btn_download).isSelected(), 20000);
        assertEquals(1000, temp.length());

        dashcam.answerDownloadsWith(200);   // the whole file, whatever the Range
        row(0).findViewById(R.id.btn_download).performClick();
        AppHost.waitFor(() -> row(0).findViewById(R.id.rl_download).getVisibility() == View.GONE, 20000);
        // The result is 64 * 1024 bytes, not 1000 + 64 * 1024, so the 200 answer replaced the
        // partial data instead of being appended to it.
        assertEquals(64 * 1024, new File(LuFileManager.VIDEO_FILE_PATH, "2024_0502_083100_005.MP4").length());
    }

    @Test
    public void deletingOnTheDeviceNeedsACheckedVideo() throws Exception {
        openFiles("440GPS");
        tap(R.id.btn_video);
        // Edit mode, menu choice 2.
        menu(2);
        // With no row checked, delete only shows the need-select alert.
        tap(R.id.btn_delete);
        assertEquals(files.getString(R.string.cytavex_file_need_select_one), alertText());

        // In edit mode a row tap checks the row instead of playing it.
        row(0).performClick();
        tap(R.id.btn_delete);
        assertEquals(files.getString(R.string.cytavex_file_delete_confirm), alertText());
        dialog().findViewById(R.id.btn_confirm).performClick();
        AppHost.waitFor(() -> !LuDialog.getInstance().isShowing(), 20000);
        assertEquals(Arrays.asList("2024_0501_101600_002.MP4", "2024_0501_101500_001.MP4"), names());
        // The delete command names the file by its full card path; the Java literal escapes each
        // backslash once.
        assertTrue(dashcam.lastCommands().contains("cmd=4003&str=A:\\CARDV\\MOVIE\\2024_0502_083000_003.MP4"));
        assertEquals(files.getString(R.string.cytavex_file_delete_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMstarListingCutOffAfterAFullPageShowsThePageRead() throws Exception {
        openFiles("430W");
        // The 430W dashcam lists 3 normal videos, as in the test above, so adding 47 makes exactly
        // 50.
        dashcam.addVideos(47);                 // 50 normal videos: one full page of the app's 50
        // Any request containing from=50, the second page's offset, is dropped.
        dashcam.dropRequestsWith("from=50");   // the camera drops off before the next page
        tap(R.id.btn_video);
        // The 50 rows already read stay on screen, rather than an empty list.
        assertEquals(50, ((RecyclerView) files.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void lockedVideosRefuseDeletion() throws Exception {
        openFiles("430W");
        tap(R.id.btn_lock_video);
        menu(2);
        // btn_all checks both locked rows before delete.
        tap(R.id.btn_all);
        tap(R.id.btn_delete);
        assertEquals(files.getString(R.string.cytavex_file_delete_failed_by_locked), alertText());
        assertEquals(2, names().size());
        // No command starting with action=del reached the dashcam, so the refusal is made in the
        // app before any request.
        for (String command : dashcam.lastCommands()) {
            assertFalse(command, command.startsWith("action=del"));
        }
    }

    @Test
    public void deletingALocalFileRemovesItsRowAndFile() throws Exception {
        File video = new File(LuFileManager.VIDEO_FILE_PATH, "2024_0501_101500_001.MP4");
        Files.write(video.toPath(), new byte[1024]);
        LuLocalFileSQLiteOpenHelper db = LuLocalFileSQLiteOpenHelper.getInstance(AppHost.app());
        // The row is inserted before openFiles so the local tab finds it on opening, and its size
        // of 1024 matches the bytes written.
        db.insertModel(new LuLocalFileModel("t1", video.getName(), video.getPath(), "", "2024-05-01 10:15:00", "00:00", 1024, 0));
        openFiles("440GPS");
        assertEquals(Arrays.asList(video.getName()), names());

        menu(1);
        // After menu choice 1 the first item takes view type 1002 and still shows its name in
        // tv_filename.
        assertEquals(1002, ((RecyclerView) files.findViewById(R.id.rv_list)).getAdapter().getItemViewType(0));
        assertEquals(Arrays.asList(video.getName()), names());
        menu(2);
        tap(R.id.btn_all);
        tap(R.id.btn_delete);
        // names() runs right after confirm with no wait, so the local delete has finished by the
        // time the click returns.
        dialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(0, names().size());
        assertFalse(video.exists());
        // Both the file on disk and its LocalFileModel row are gone.
        assertEquals(0, db.getReadableDatabase().query("LocalFileModel", null, null, null, null, null, null).getCount());
        // btn_local stays visible after the list becomes empty.
        assertEquals(View.VISIBLE, files.findViewById(R.id.btn_local).getVisibility());
    }

    @Test
    public void aGpsTextBesideAVideoParsesIntoCoordinates() throws Exception {
        File video = new File(LuFileManager.VIDEO_FILE_PATH, "track.MP4");
        Files.write(video.toPath(), new byte[16]);
        // Degrees and minutes become decimal degrees. 2232.1234,S gives -(22 + 32.1234/60) =
        // -22.535390 and 11403.5678,E gives 114 + 3.5678/60 = 114.059463. 4807.038,N gives 48 +
        // 7.038/60 = 48.117300 and 01131.000,W gives -(11 + 31/60) = -11.516667.
        Files.write(new File(LuFileManager.VIDEO_FILE_PATH, "track.txt").toPath(), Arrays.asList(
                "A2024-05-01 10:15:00,2232.1234,S,11403.5678,E,12.5,90.0,0.01,0.02,0.98",
                "A2024-05-01 10:15:00,2232.1234,S,11403.5678,E",   // cut short: skipped, not the end
                "A2024-05-01 10:15:01,4807.038,N,01131.000,W,0,0,0,0,0"));
        LuLocalFileModel model = new LuLocalFileModel("t1", video.getName(), video.getPath(), "", "2024-05-01 10:15:00", "00:00", 16, 0);
        // parseGPSInfo finds track.txt, the text with the video's base name in the same folder.
        model.parseGPSInfo();
        // Exactly two points result, longitude first in each, because the short line is skipped
        // and the third line is still read.
        assertEquals("[{lng:114.059463,lat:-22.535390},{lng:-11.516667,lat:48.117300}]", model.gpsModel.googleJson());

        // No text beside it: the extractor (a stand-in that extracts nothing) leaves no track.
        File other = new File(LuFileManager.VIDEO_FILE_PATH, "other.MP4");
        Files.write(other.toPath(), new byte[16]);
        LuLocalFileModel untracked = new LuLocalFileModel("t2", other.getName(), other.getPath(), "", "2024-05-01 10:16:00", "00:00", 16, 0);
        untracked.parseGPSInfo();
        // gpsModel stays null rather than holding an empty track.
        assertNull(untracked.gpsModel);
    }
}
