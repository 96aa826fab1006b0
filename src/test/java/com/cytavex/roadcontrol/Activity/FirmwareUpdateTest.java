/*
 * Robolectric tests that run the firmware and database update screens against a DashcamStandIn and
 * a PushServerStandIn, which serves zip packages from a temporary folder. setUp starts both
 * servers and points AppHost at their ports. Each test writes its packages with makePackage,
 * reaches the update screen from Home through connectFromHome and openUpdate, then presses
 * btn_operate and waits until tv_state shows a given string resource. The last test instead counts
 * Home's new-version alerts and reads the registrations the push server recorded. tearDown
 * disconnects, stops the heartbeat check, stops both servers and deletes the package folder.
 */
package com.cytavex.roadcontrol.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cytavex.roadcontrol.AppHost;
import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuDefaultSetting;
import com.cytavex.roadcontrol.Tools.LuFileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.DashcamStandIn;
import standin.PushServerStandIn;

/** Job 8: firmware and database update against both stand-ins; Home's alert; registration. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    // The 440GPS stand-in reports "440GPS_1.0_1.0_NT96675": firmware and database version "1.0".
    private DashcamStandIn dashcam;
    /**
     * Answers for the zips under packages, and records registrations sent to it.
     */
    private PushServerStandIn push;
    private File packages;

    @Before
    public void setUp() throws Exception {
        dashcam = DashcamStandIn.start(0, "440GPS");
        // A fresh temporary folder for each test, so packages made by one test are never offered
        // in another.
        packages = Files.createTempDirectory("packages").toFile();
        push = PushServerStandIn.start(0, packages);
        AppHost.useDashcam(dashcam.port());
        AppHost.usePushServer(push.port());
    }

    @After
    public void tearDown() {
        LuRTSPDataCenter.shareInstance().disConnectDevice();
        // Stops the heartbeat check that connecting started, before the dashcam it polls is
        // stopped.
        LuRTSPDataCenter.shareInstance().exitCheckHeartBeat();
        push.stop();
        dashcam.stop();
        deleteTree(packages);
    }

    @Test
    public void newerFirmwareIsDownloadedAndInstalledOnTheDashcam() throws Exception {
        // Package RC440_1.1 in folder 440FW, holding two files; the screen offers version 1.1
        // against the dashcam's 1.0.
        makePackage(new File(packages, "440FW"), "RC440_1.1", "fw96675a.bin", "FIRMWARE", "config.txt", "CONFIG");
        Activity update = openUpdate(AppHost.startAtHome("440GPS"), R.id.btn_firmware);
        waitForState(update, update.getString(R.string.cytavex_firmware_has_new_firmware_tip, "1.1"));

        tapOperate(update);   // download; the host's network is mobile, so it asks first
        Dialog cellular = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.visibleTexts(cellular.getWindow().getDecorView()).contains(update.getString(R.string.cytavex_firmware_cellular_warning)));
        // Accepting the cellular prompt is what starts the download.
        cellular.findViewById(R.id.btn_confirm).performClick();
        waitForState(update, update.getString(R.string.cytavex_firmware_download_firmeare_ok_tip, "1.1"));

        tapOperate(update);   // install
        waitForState(update, update.getString(R.string.cytavex_firmware_upload_firmeare_ok_tip));
        Map<String, byte[]> uploaded = dashcam.uploadedFiles();
        assertEquals(2, uploaded.size());
        assertArrayEquals("FIRMWARE".getBytes(StandardCharsets.UTF_8), uploaded.get("FW96675A.BIN"));
        // The uploads are keyed by upper-case names. Only the two files arrive, not the zip's
        // folder entry.
        assertArrayEquals("CONFIG".getBytes(StandardCharsets.UTF_8), uploaded.get("CONFIG.TXT"));
        assertTrue(dashcam.lastCommands().contains("cmd=3013"));
    }

    @Test
    public void aPackageTheServerNoLongerHoldsFailsTheDownloadAndOffersItAgain() throws Exception {
        File zip = makePackage(new File(packages, "440FW"), "RC440_1.1", "fw96675a.bin", "FIRMWARE");
        Activity update = openUpdate(AppHost.startAtHome("440GPS"), R.id.btn_firmware);
        waitForState(update, update.getString(R.string.cytavex_firmware_has_new_firmware_tip, "1.1"));
        // The zip is deleted only after the check has found it, so only the download step meets
        // the 404.
        zip.delete();   // the push server answers 404 for it now

        tapOperate(update);
        // Accepts the cellular prompt so the failing download actually runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitForState(update, update.getString(R.string.cytavex_firmware_download_firmeare_failed_tip));
        // No file is left at fwModel.fwFilepath after the failed download.
        assertFalse(new File(LuRTSPDataCenter.shareInstance().fwModel.fwFilepath).exists());
        Dialog shown = ShadowDialog.getLatestDialog();
        tapOperate(update);   // download again: it asks first, as before
        // A different dialog must appear, so the retry shows the cellular prompt again rather than
        // reusing the old one.
        assertNotSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkShowsLatestAndNetworkErrorWhenThePushServerIsDown() throws Exception {
        // The database package's version 1.0 equals the dashcam's, so the first check reports the
        // latest version.
        makePackage(new File(packages, "440DB"), "RC440DB_1.0", "db.bin", "DB");
        Activity update = openUpdate(AppHost.startAtHome("440GPS"), R.id.btn_database);
        waitForState(update, update.getString(R.string.cytavex_firmware_latest_ver));

        // Once the push server stops, its port is closed while the dashcam keeps answering.
        push.stop();
        tapOperate(update);   // check again, against a closed port
        waitForState(update, update.getString(R.string.cytavex_firmware_check_failed));
        // the dashcam still answers, so it offers to switch to a network with internet access
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(update.getString(R.string.cytavex_firmware_check_failed_by_connect_dev)));
        assertTrue(dashcam.uploadedFiles().isEmpty());
    }

    @Test
    public void noCardInTheDashcamShowsItsState() throws Exception {
        File zip = makePackage(new File(packages, "440FW"), "RC440_1.1", "fw96675a.bin", "FIRMWARE");
        // Copied under the same file name the server's package has.
        Files.copy(zip.toPath(), new File(LuFileManager.FIRMWARE_FILE_PATH, zip.getName()).toPath());
        Activity update = openUpdate(AppHost.startAtHome("440GPS"), R.id.btn_firmware);
        // a package already at the download path counts as downloaded
        waitForState(update, update.getString(R.string.cytavex_firmware_download_firmeare_ok_tip, "1.1"));

        // The card is removed only after the screen shows the package as downloaded, so the
        // failure comes at install time.
        dashcam.setCardInserted(false);
        tapOperate(update);
        waitForState(update, update.getString(R.string.cytavex_firmware_nocard));
        // Nothing reaches the dashcam while it reports no card.
        assertTrue(dashcam.uploadedFiles().isEmpty());
    }

    @Test
    public void homeAlertsANewerVersionOnceTheModelHasConnectedAndRegistersThePushToken() throws Exception {
        makePackage(new File(packages, "440FW"), "RC440_1.1", "fw96675a.bin", "FIRMWARE");
        connectFromHome(AppHost.startAtHome("440GPS"));   // connects once: its names are saved
        // Stores the token under g_FCMTokenKey, where the registration checked below must pick it
        // up.
        LuDefaultSetting.setStringForKey(AppHost.app(), "token-1", LuDefaultSetting.g_FCMTokenKey);

        AppHost.startAtHome("440GPS");
        // The second Home start alerts, because the model has connected once and 1.1 is newer than
        // the dashcam's 1.0.
        waitForAlerts(1);

        Map<String, Map<String, String>> regs = push.registrations();
        assertEquals(1, regs.size());
        String id = LuDefaultSetting.getStringForKey(AppHost.app(), LuDefaultSetting.g_pushAppidKey);
        assertEquals("token-1", regs.get(id).get("pushToken"));
        // Registrations are keyed by the app id saved under g_pushAppidKey. firmWareModel lists
        // 440DB and then 440FW, each followed by a comma.
        assertEquals("440DB,440FW,", regs.get(id).get("firmWareModel"));

        LuDefaultSetting.setStringForKey(AppHost.app(), "token-2", LuDefaultSetting.g_FCMTokenKey);
        AppHost.startAtHome("440GPS");
        waitForAlerts(2);
        assertEquals("token-2", push.registrations().get(id).get("pushToken"));
        // A new token registers again under the same app id: the map still has one entry, now
        // holding token-2, and the alert has shown a second time.
        assertEquals(1, push.registrations().size());
    }

    /** Home's update button connects and opens the type screen. */
    private static Activity connectFromHome(Activity home) throws Exception {
        home.findViewById(R.id.btn_update).performClick();
        // peekNextStartedActivity leaves the intent in place for follow to take, and waits up to
        // 10 s for the connect to start the type screen.
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        return AppHost.follow(home);
    }

    /** ... whose firmware or database button opens the update screen. */
    private static Activity openUpdate(Activity home, int typeButton) throws Exception {
        Activity select = connectFromHome(home);
        // typeButton is R.id.btn_firmware or R.id.btn_database in these tests.
        select.findViewById(typeButton).performClick();
        return AppHost.follow(select);
    }

    private static void tapOperate(Activity update) {
        update.findViewById(R.id.btn_operate).performClick();
    }

    private static void waitForState(Activity update, String text) throws InterruptedException {
        TextView state = update.findViewById(R.id.tv_state);
        // Both must hold together for up to 20000 ms: ll_state is visible and tv_state equals the
        // text.
        AppHost.waitFor(() -> update.findViewById(R.id.ll_state).getVisibility() == View.VISIBLE
                && text.equals(state.getText().toString()), 20000);
    }

    /** Waits until Home's new-version alert has been shown this many times. */
    private static void waitForAlerts(long count) throws InterruptedException {
        String alert = AppHost.app().getString(R.string.cytavex_firmware_has_new_ver);
        // Counts every dialog shown so far whose visible texts contain the alert. The count grows
        // across Home starts within one test, and the wait ends only on an exact match.
        AppHost.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> AppHost.visibleTexts(d.getWindow().getDecorView()).contains(alert)).count() == count, 10000);
    }

    /** dir/name.zip holding name/file entries (the app uploads the files of the zip's own folder). */
    private static File makePackage(File dir, String name, String... filesAndContents) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name + ".zip");
        // The arguments alternate file name and content, so ("RC440_1.1", "fw96675a.bin",
        // "FIRMWARE") yields the entries RC440_1.1/ and RC440_1.1/fw96675a.bin. An odd count
        // throws at i + 1.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(name + "/"));
            for (int i = 0; i < filesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(name + "/" + filesAndContents[i]));
                zip.write(filesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static void deleteTree(File f) {
        // listFiles is null for a plain file, which ends the recursion. Each folder is emptied
        // before its own delete.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteTree(c);
        }
        f.delete();
    }
}
