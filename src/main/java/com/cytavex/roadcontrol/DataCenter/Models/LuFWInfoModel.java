/*
 * Keeps the firmware and database version details for one module. It saves them through
 * LuDefaultSetting under the module key. The constructor restores the saved details.
 * updateLatestInfo compares a server JSON reply with the current versions and sets fwState to
 * latest, not downloaded or downloaded. updateCurrentFirmware reads model and versions from a
 * firmware file name and saves them at once.
 */
package com.cytavex.roadcontrol.DataCenter.Models;

import android.content.Context;

import com.cytavex.roadcontrol.DataCenter.LuBasicObject;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuDefaultSetting;
import com.cytavex.roadcontrol.Tools.LuFileManager;
import com.cytavex.roadcontrol.Tools.LuLog;
import com.cytavex.roadcontrol.Tools.LuUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LuFWInfoModel extends LuBasicObject {

    /**
     * Values of fwState, set only by the constructor and updateLatestInfo.
     */
    public static final int LuFWState_islatest = 0;
    public static final int LuFWState_not_download = 1;
    public static final int LuFWState_did_download = 2;

    public static final int LuFirmwareUpdateType_database = 0;
    public static final int LuFirmwareUpdateType_firmware = 1;

    public String curDeviceName;            // 当前设备在服务器上的名字
    public String mdoelName;
    public String curFirmwareName;          // 当前固件的名字
    public String curDatabaseName;
    public String curFirmwareVer;           // 当前固件的版本号
    public String curDatabaseVer;
    public String latestVer;
    public String latestVerContent;
    public String downloadUrl;
    public String fwFilepath;
    public int fwState;

    public String latestFWSize;

    String mModule;
    private Context mContext;

    /**
     * Fields start as empty strings so the equals calls in updateLatestInfo have non-null
     * receivers when nothing is saved. The latest-version fields are reset after loading, so they
     * always start empty and only a server reply fills them.
     */
    public LuFWInfoModel(Context ctx, String module) {
        mModule = module;
        mContext = ctx;

        curDeviceName = "";
        mdoelName = "";
        curFirmwareName = "";
        curDatabaseName = "";
        curFirmwareVer = "";
        curDatabaseVer = "";
        latestVer = "";
        latestVerContent = "";
        downloadUrl = "";
        fwFilepath = "";
        fwState = LuFWState_islatest;

        loadLocalInfo(ctx);

        latestVer = "";
        latestVerContent = "";
        latestFWSize = "0 MB";
    }

    /**
     * getString throws JSONException on a missing key. Keys read before the missing one keep their
     * new values, and the rest keep their earlier values.
     */
    public void loadLocalInfo(Context ctx) {
        JSONObject jsonObject = null;
        try {
            jsonObject = LuDefaultSetting.loadFirmwareInfo(ctx, mModule);
            if (jsonObject != null) {
                curFirmwareVer = jsonObject.getString("curFirmwareVer");
                curDatabaseVer = jsonObject.getString("curDatabaseVer");
                curDeviceName = jsonObject.getString("curDeviceName");
                curFirmwareName = jsonObject.getString("curFirmwareName");
                curDatabaseName = jsonObject.getString("curDatabaseName");
                mdoelName = jsonObject.getString("mdoelName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null fields are stored as empty strings, so a later loadLocalInfo reads them back as "".
     */
    public void updateLocalInfo(Context ctx) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("curFirmwareVer", (curFirmwareVer == null) ? "" : curFirmwareVer);
            jsonObject.put("curDatabaseVer", (curDatabaseVer == null) ? "" : curDatabaseVer);
            jsonObject.put("curDeviceName", (curDeviceName == null) ? "" : curDeviceName);
            jsonObject.put("curFirmwareName", (curFirmwareName == null) ? "" : curFirmwareName);
            jsonObject.put("curDatabaseName", (curDatabaseName == null) ? "" : curDatabaseName);
            jsonObject.put("mdoelName", mdoelName);

            LuDefaultSetting.updateFirmwareInfo(ctx, jsonObject, mModule);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null reply means the server reported nothing newer. Only the message text is set, and
     * fwState is left as it was.
     */
    public void updateLatestInfo(Context ctx, JSONObject jsonObj, boolean upgradeDatabase) throws JSONException {
        if (jsonObj == null) {
            latestVerContent = ctx.getString(R.string.cytavex_firmware_latest_ver);
        } else {
            if (jsonObj.has("url")) {
                downloadUrl = jsonObj.getString("url");
                String fileName = LuFileManager.lastPathComponent(downloadUrl);
                fwFilepath = LuFileManager.FIRMWARE_FILE_PATH + fileName;
            }
            if (jsonObj.has("versionNumber")) {
                latestVer = jsonObj.getString("versionNumber");
            }
            if (jsonObj.has("updates")) {
                latestVerContent = jsonObj.getString("updates");
            }

            // The size is multiplied by 1024 before formatting, so it is read as kilobytes.
            // Example: 2048 becomes 2097152 bytes.
            if (jsonObj.has("firmWareSize")) {
                long size = jsonObj.getLong("firmWareSize");
                size *= 1024;
                latestFWSize = LuUtils.stringFromBytes(size);
            }



            // Any difference in version strings counts as new, not only a higher one. Example:
            // current "1.2" and latest "1.3" gives true. A reply without versionNumber leaves
            // latestVer "", which differs from any non-empty current version.
            if (curDeviceName != null) {
                boolean hasNewFirmware;
                if (upgradeDatabase) {
                    hasNewFirmware = !curDatabaseVer.equals(latestVer);
                } else {
                    hasNewFirmware = !curFirmwareVer.equals(latestVer);
                }
                LuLog.d(TAG, "固件有更新吗？" + hasNewFirmware);

                if (hasNewFirmware) {
                    fwState = LuFWState_not_download;
                    File file = new File(fwFilepath);
                    // A file already at the download path counts as downloaded; its size and
                    // content are not checked.
                    if (file.exists()) {
                        fwState = LuFWState_did_download;
                    }
                } else {
                    fwState = LuFWState_islatest;
                }
            }
        }
    }

    /**
     * Splits the name on underscores. Example: "470GPS_V1.2_D3_x.bin" sets the 470 names, firmware
     * "V1.2" and database "D3". With three or fewer fields, the database version copies the
     * firmware version. An unknown prefix leaves the names unchanged. The result is saved through
     * the constructor's context.
     */
    public void updateCurrentFirmware(String fileName, String deviceName) {
        final String[] fileNameArr = fileName.split("_");
        if (fileNameArr.length > 0) {
            String devName = fileNameArr[0];
            if (devName.equals("440GPS")) {
                curFirmwareName = "440FW";
                curDatabaseName = "440DB";
                mdoelName = "440GPS";
            } else if (devName.equals("470GPS")) {
                curFirmwareName = "470FW";
                curDatabaseName = "470DB";
                mdoelName = "470GPS";
            } else if (devName.equals("490GPS")) {
                curFirmwareName = "490FW";
                curDatabaseName = "490DB";
                mdoelName = "490GPS";
            }
        }
        if (fileNameArr.length > 1) {
            curFirmwareVer = fileNameArr[1];
        }
        if (fileNameArr.length > 3) {
            curDatabaseVer = fileNameArr[2];
        } else {
            curDatabaseVer = curFirmwareVer;
        }

        curDeviceName = deviceName;
        updateLocalInfo(mContext);
    }
}
