/*
 * Acts as a single shared front end for two kinds of dashcam back ends, sending each operation to
 * either the NVT net handler singleton or the static Mstar data center, depending on deviceType.
 * setCurModuleInfo records the chosen module and builds fwModel; checkDeviceType then queries the
 * device version, sets deviceType, syncs the clock and starts a background heartbeat thread. That
 * thread disconnects the session and broadcasts a disconnect intent after two failed beats in a
 * row. Most getters cache their last answer in public fields that other methods read later; for
 * example, getDeviceBasicParams fills current values from paramValueDict. initDataCenter must run
 * before anything that uses the Context.
 */
package com.cytavex.roadcontrol.DataCenter;

import android.content.Context;
import android.content.Intent;

import com.cytavex.roadcontrol.DataCenter.Models.LuFWInfoModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPBatteryModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPDeviceFileModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPDeviceInfoModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPParamModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPSDInfoModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPWiFiInfoModel;
import com.cytavex.roadcontrol.DataCenter.MstarCenter.LuMstarDataCenter;
import com.cytavex.roadcontrol.DataCenter.NVTDataCenter.LuNVTGlobalHeader;
import com.cytavex.roadcontrol.DataCenter.NVTDataCenter.LuNVTNetHandler;
import com.cytavex.roadcontrol.Tools.LuDefaultSetting;
import com.cytavex.roadcontrol.Tools.LuLog;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every device operation branches on deviceType. With LuDeviceType_none, most int operations
 * return -1 and most model getters return null.
 */
public class LuRTSPDataCenter extends LuBasicObject {
    /**
     * Codes carried in the "type" extra of the disconnect broadcast; only
     * LuDeviceDisconnectType_disconnect is sent by the code here.
     */
    public static final int LuDeviceDisconnectType_poweroff = 1;
    public static final int LuDeviceDisconnectType_closeWiFi = 2;
    public static final int LuDeviceDisconnectType_disconnect = 3;

    public static final String g_disconnect_broadcast_intent = "g_disconnect_broadcast_intent";

    /**
     * Values held in deviceType; no value 2 is defined.
     */
    public static final int LuDeviceType_none = 0;
    public static final int LuDeviceType_nvt = 1;
    public static final int LuDeviceType_mstar = 3;
    // Dashcam and push-server addresses (host[:port]); these system properties point runs and
    // tests at the stand-ins.
    public static String g_nvtIPAddress = System.getProperty("roadcontrol.nvt.address", "192.168.1.254");
    public static String g_mstar430IPAddress = System.getProperty("roadcontrol.mstar430.address", "192.72.1.1");
    public static String g_mstarDefaultIPAddress = System.getProperty("roadcontrol.mstar.address", "192.168.1.1");
    public static String g_pushServerAddress = System.getProperty("roadcontrol.push.address", "203.0.113.10");
    /**
     * Starts at the default Mstar address; checkDeviceType switches it to the 430 address or back
     * to the default according to the module, and getUploadFirmwareUrl reads it.
     */
    public static String g_mstarIPAddress = g_mstarDefaultIPAddress;

    /**
     * Only checkDeviceType writes this, and only for Mstar modules, so after an NVT probe it keeps
     * whatever value it had before.
     */
    public static boolean g_is430Device = false;

    private static LuRTSPDataCenter g_dataCenter = null;

    /**
     * Created on the first call and reused afterwards; the constructor leaves mContext null until
     * initDataCenter runs.
     */
    public static LuRTSPDataCenter shareInstance(){
        if (g_dataCenter == null){
            g_dataCenter = new LuRTSPDataCenter();
        }
        return g_dataCenter;
    }

    /**
     * Set by checkDeviceType and reset to none by disConnectDevice; every dispatching method reads
     * it.
     */
    public int deviceType;
    public LuRTSPParamModel resModel;
    public LuRTSPParamModel photoModel;
    public boolean recordAudio;
    public int workmode;

    /**
     * Keyed by command strings; an int command is turned into its decimal string, so 3001 becomes
     * "3001". nvtGetDeviceCurrentstatus replaces the whole map and sets it to null when no device
     * is set.
     */
    public Map<String, String> paramValueDict = new HashMap<>();
    /**
     * Keyed by identity strings such as "MOVIE_SIZE"; getDeviceBasicParams replaces it wholesale
     * and may set it to null.
     */
    public Map<String, LuRTSPParamModel> basicParamDict = new HashMap<>();
    public LuRTSPWiFiInfoModel wifiModel;
    public LuFWInfoModel fwModel;
    public LuRTSPSDInfoModel sdinfoModel;
    public LuRTSPDeviceInfoModel devinfoModel;
    public LuRTSPBatteryModel batteryModel;
    public boolean isConnected;
    /**
     * checkDeviceType sets this at its start. If other code clears it while the version query is
     * running, the probe result is discarded.
     */
    public boolean isChecking;
    public boolean needEnterPlayback;
    public boolean ignoreHeartBeat = false;
    public LuDeviceModuleInfo curModuleInfo;

    public String strError;
    /**
     * Used for the disconnect broadcast, the firmware and SD models and the push handler; it is
     * null until initDataCenter.
     */
    private Context mContext = null;

    public LuRTSPDataCenter() {
    }

    public void initDataCenter(Context context){
        mContext = context;
        // The NVT handler receives the same Context, so both back ends are initialised by this one
        // call.
        LuNVTNetHandler.shareInstance().initNVTHandler(context);
    }

    /**
     * Each call starts a new thread. Two calls without a stop in between run two loops that share
     * the single _isCheckBeat flag.
     */
    public void startListenDevice(){
        if (deviceType == LuDeviceType_none){
            return;
        }
        _isCheckBeat = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                enterCheckHeartBeat();
            }
        }).start();
    }
    public void stopListenDevice(){
        // Only clears the flag. The loop notices it after its current heartbeat call returns, or
        // within one 100 ms sleep slice.
        exitCheckHeartBeat();
    }

    /**
     * Volatile so the heartbeat thread sees a stop written by another thread.
     */
    private volatile boolean _isCheckBeat;
    /**
     * This blocks the calling thread until _isCheckBeat turns false or the device is dropped.
     * startListenDevice sets the flag before the thread starts, so a stop issued before this point
     * still ends the loop.
     */
    public void enterCheckHeartBeat(){
        LuLog.i(TAG, "=============enterCheckHeartBeat begin...");

        int iTryCount = 0;
        while (_isCheckBeat) {
            long startTime = System.currentTimeMillis();
            // Stays -1 when deviceType is neither Mstar nor NVT, so a device reset to none while
            // looping counts as a failure on every pass.
            int iRet = -1;
            // do check
            if (deviceType == LuDeviceType_mstar) {
                // Mstar heartbeat returns 0 on success. When ignoreHeartBeat is set, any failure
                // is forced to 0, so the failure counter is reset and the device is never dropped
                // while the flag is on.
                iRet = LuMstarDataCenter.sendHeartBeat();
                LuLog.i(TAG, "ignoreHeartBeat " + ignoreHeartBeat + " iRet = " + iRet);
                if (ignoreHeartBeat) {
                    if (iRet != 0)
                        iRet = 0;
                }
            } else if (deviceType == LuDeviceType_nvt) {
                iRet = LuNVTNetHandler.shareInstance().sendHeartBeat();
            }

            // Only negative results count as failures, and a success resets the counter, so two
            // failures in a row end the session.
            if (iRet < 0)
                iTryCount++;
            else
                iTryCount = 0;

            // The _isCheckBeat test keeps a stop that arrives during the heartbeat call from being
            // reported as a device drop. disConnectDevice clears the flag itself when connected,
            // and the break ends the loop in every case. mContext must be set here.
            if (iTryCount == 2 && _isCheckBeat) {

                disConnectDevice();
                Intent intent = new Intent(g_disconnect_broadcast_intent);
                intent.putExtra("type", LuDeviceDisconnectType_disconnect);
                mContext.sendBroadcast(intent);
                break;
            }

            // Pads each pass to 5 s measured from its start, so the heartbeat time counts toward
            // the period. For example, a 1200 ms heartbeat is followed by about 3800 ms of 100 ms
            // sleeps. A heartbeat over 5 s is followed by the next one at once, and an interrupt
            // is only logged before the wait goes on.
            long curTime = System.currentTimeMillis();
            while (curTime - startTime < 5000L
                    && _isCheckBeat) {   // 5s
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                curTime = System.currentTimeMillis();
            }
        }
        LuLog.i(TAG, "=============enterCheckHeartBeat end...");
    }

    public void exitCheckHeartBeat(){
        _isCheckBeat = false;
    }

    /**
     * paramValueDict must be non-null here; after nvtGetDeviceCurrentstatus with no device it is
     * null, and this lookup would throw.
     */
    public String valueForCmd(int cmd) {
        String key = String.valueOf(cmd);
        return paramValueDict.get(key);
    }

    public String valueForCmd(String key) {
        return paramValueDict.get(key);
    }

    /**
     * Looks the identity up in whatever map the last getDeviceBasicParams call left behind.
     */
    public LuRTSPParamModel paramModelForIdenfity(String identity) {
        return basicParamDict.get(identity);
    }

    /**
     * Must run before checkDeviceType, getDeviceInfoByModule and excuteUpdateFirmware, which
     * dereference curModuleInfo. A fresh fwModel is built per module, so earlier firmware state is
     * dropped.
     */
    public void setCurModuleInfo(LuDeviceModuleInfo moduleInfo){
        curModuleInfo = moduleInfo;
        fwModel = new LuFWInfoModel(mContext, curModuleInfo.name);
    }

    //check device type
    public int checkDeviceType(){
        int tdeviceType = LuDeviceType_none;
        isChecking = true;

        needEnterPlayback = false;
        if (curModuleInfo.isMstarDevice()) {
            // The Mstar address and the 430 flag are both set before the version query.
            if (curModuleInfo.module == LuDeviceModuleInfo.LuDeviceModule_430)
                g_mstarIPAddress = g_mstar430IPAddress;
            else
                g_mstarIPAddress = g_mstarDefaultIPAddress;

            if (curModuleInfo.module == LuDeviceModuleInfo.LuDeviceModule_430)
                g_is430Device = true;
            else
                g_is430Device = false;

            String sVersion = LuMstarDataCenter.getDeviceVersion();
            // The version must be non-null and accepted by isValidDevice; otherwise tdeviceType
            // stays none and nothing below starts.
            if (sVersion != null && curModuleInfo.isValidDevice(sVersion)) {
                needEnterPlayback = true;
                LuLog.d(TAG, "version = " + sVersion + " name = " + curModuleInfo.name);
                fwModel.updateCurrentFirmware(sVersion, curModuleInfo.name);
                tdeviceType = LuDeviceType_mstar;
            }
        } else {
            String sVersion = LuNVTNetHandler.shareInstance().getDeviceVersion();
            if (sVersion != null && curModuleInfo.isValidDevice(sVersion)) {
                // For NVT, playback is needed only when the version ends with "_NT96675"; the
                // Mstar branch always sets it.
                needEnterPlayback = sVersion.endsWith("_NT96675");
                LuLog.d(TAG, "version = " + sVersion + " name = " + curModuleInfo.name);
                fwModel.updateCurrentFirmware(sVersion, curModuleInfo.name);
                tdeviceType = LuDeviceType_nvt;
            }
        }

        // When the check was cancelled, deviceType is forced to none and the method returns before
        // isConnected is set or the heartbeat starts.
        if (!isChecking) {
            LuLog.i(TAG, "2.1, but current did break checking mode");
            deviceType = LuDeviceType_none;
            return deviceType;
        }

        // Must be assigned before syncSystemTime and startListenDevice, both of which branch on
        // deviceType.
        deviceType = tdeviceType;

        if (tdeviceType != LuDeviceType_none) {
            isConnected = true;
            if (tdeviceType == LuDeviceType_mstar) {
                LuMstarDataCenter.sendConnectDevice(true);
            }
            syncSystemTime();
            startListenDevice();
        }

        return tdeviceType;
    }

    /**
     * Stops the heartbeat only when a session was marked connected, but always resets deviceType.
     * After this call, the dispatching methods fall back to their none results. The heartbeat
     * thread calls this method too.
     */
    public void disConnectDevice(){
        if (isConnected) {
            isConnected = false;
            stopListenDevice();
        }

        deviceType = LuDeviceType_none;
    }

    public void enterSettingMode(boolean bSetting){
        if (deviceType == LuDeviceType_mstar) {
            LuMstarDataCenter.enterSettingMode(bSetting);
        }
    }

    public void enterPlaybackMode(boolean bPlayBack){
        if (deviceType == LuDeviceType_mstar) {
            LuMstarDataCenter.enterPlaybackMode(bPlayBack);
        }
        else if (deviceType == LuDeviceType_nvt)
        {
            // For NVT, playback maps to work mode 2 and leaving it maps to mode 1.
            if (bPlayBack)
                setWorkmode(2);
            else
                setWorkmode(1);
        }

    }

    public String strError(){
        // This local shadows the strError field. Mstar and none return null.
        String strError = null;
        if (deviceType == LuDeviceType_nvt){
            strError = LuNVTNetHandler.shareInstance().strError;
        }
        return strError;
    }

    public void syncSystemTime(){
        if (deviceType == LuDeviceType_nvt){
            LuNVTNetHandler.shareInstance().syncSystemTime();
        }
        else if (deviceType == LuDeviceType_mstar) {
            LuMstarDataCenter.syncSystemTime(new GregorianCalendar());
        }
    }

    /**
     * NVT and none both get the NVT root URL. Mstar gets its CGI upload path on g_mstarIPAddress,
     * which depends on the module seen by checkDeviceType.
     */
    public String getUploadFirmwareUrl() {
        String uploadUrl = "http://" + g_nvtIPAddress + "/";
        if (deviceType == LuDeviceType_nvt) {
            uploadUrl = "http://" + g_nvtIPAddress + "/";
        } else if (deviceType == LuDeviceType_mstar) {
            uploadUrl = "http://" + g_mstarIPAddress + "/cgi-bin/FWupload.cgi";
        }

        return uploadUrl;
    }

    public String getPlayAddress(int type){
        String playUrl = null;
        if (deviceType == LuDeviceType_nvt){
            Map<String, String> addressDict = LuNVTNetHandler.shareInstance().getPlayAddress();
            if (addressDict != null) {
                // Type 1 asks for the movie live view and type 0 for the photo live view.
                if (type == 1) {
                    playUrl = addressDict.get("MovieLiveViewLink");
                } else if (type == 0) {
                    playUrl = addressDict.get("PhotoLiveViewLink");
                }
            }
            // If the device gives no address, or type is neither 0 nor 1, a fixed RTSP path on the
            // nvt address is used instead, so the nvt path never returns null.
            if (playUrl == null)
                playUrl = "rtsp://" + g_nvtIPAddress + "/xxxx.mov";
        }
        else if (deviceType == LuDeviceType_mstar) {
            playUrl = LuMstarDataCenter.getPlayAddress();
        }
        return playUrl;
    }

    /**
     * Only NVT supports snapshots; the other types get -1.
     */
    public int snapshotMovieMode(){

        int iRet = -1;
        if (deviceType == LuDeviceType_nvt) {
            iRet = LuNVTNetHandler.shareInstance().snapshotMovieMode();
        }
        return iRet;
    }

    public int snapshotPhotoMode(){

        int iRet = -1;
        if (deviceType == LuDeviceType_nvt) {
            iRet = LuNVTNetHandler.shareInstance().snapshotPhotoMode();
        }
        return iRet;
    }

    public int startRecord(boolean bStart){

        int iRet = -1;
        if (deviceType == LuDeviceType_nvt) {
            iRet = LuNVTNetHandler.shareInstance().startRecord(bStart);
        }
        return iRet;
    }

    public int getRecordState(){

        // Unlike the other int operations, the fallback here is 0, not -1.
        int iRet = 0;
        if (deviceType == LuDeviceType_nvt) {
            iRet = LuNVTNetHandler.shareInstance().getRecordState();
        }
        return iRet;
    }

    /**
     * Serves both device types. The answer replaces paramValueDict rather than merging into it, so
     * a null answer from a back end also leaves the field null.
     */
    public Map<String, String> nvtGetDeviceCurrentstatus(){

        if (deviceType == LuDeviceType_nvt) {
            paramValueDict = LuNVTNetHandler.shareInstance().getDeviceCurrentStatus();
        } else if (deviceType == LuDeviceType_mstar) {
            paramValueDict = LuMstarDataCenter.getDeviceCurrentStatus();
        } else {
            paramValueDict = null;
        }
        return paramValueDict;
    }

    public Map<String, LuRTSPParamModel> getDeviceBasicParams(){

        if (deviceType == LuDeviceType_nvt) {

            // update latest paramValueDict
            nvtGetDeviceCurrentstatus();

            Map<String, LuRTSPParamModel> nvtBasicParamDict = LuNVTNetHandler.shareInstance().getDeviceBasicParams();
            // Without an answer (null) the parameters already read stay.
            if (nvtBasicParamDict == null) {
                return basicParamDict;
            }
            // When the NVT list has no resolution entry, one is built by getVideoResInfo from the
            // paramValueDict just refreshed above, and it is added only if that call produced a
            // model.
            if (!nvtBasicParamDict.containsKey("MOVIE_SIZE")) {
                getVideoResInfo();
                if (resModel != null) {
                    nvtBasicParamDict.put("MOVIE_SIZE", resModel);
                }
            }

            basicParamDict = nvtBasicParamDict;

            // Every model, including an added MOVIE_SIZE, takes its current value from
            // paramValueDict under its cmd key; a missing key passes null.
            for (LuRTSPParamModel paramModel:nvtBasicParamDict.values()) {
                String currentValue = valueForCmd(paramModel.cmd);
                paramModel.setCurValue(currentValue);
            }
        } else if (deviceType == LuDeviceType_mstar) {
            // Mstar options are fixed lists built here on each call, and the current values are
            // read from the refreshed paramValueDict by each model's name. The result holds five
            // entries.
            nvtGetDeviceCurrentstatus();

            LuRTSPParamModel resolutionModel = null;
            LuRTSPParamModel cyclicRecModel = null;
            LuRTSPParamModel gSensorModel = null;
            LuRTSPParamModel volumeModel = null;
            LuRTSPParamModel recStampModel = null;
            Map<String, LuRTSPParamModel> mstarBasicParamDict = new HashMap<>();
            // The 460 and 430 modules each offer two resolutions, and every other Mstar module
            // offers three.
            if (curModuleInfo.module == LuDeviceModuleInfo.LuDeviceModule_460) {
                resolutionModel = new LuRTSPParamModel(mContext, "MOVIE_SIZE", "Camera.Menu.VideoRes", Arrays.asList("1440P30fps", "1080P30fps"),
                        Arrays.asList("2.5K WQHD 30fps", "FULL HD 30fps"));
                String resolution = paramValueDict.get(resolutionModel.name);
                resolutionModel.setCurValue(resolution);
                mstarBasicParamDict.put("MOVIE_SIZE", resolutionModel);
            } else if (curModuleInfo.module == LuDeviceModuleInfo.LuDeviceModule_430) {
                resolutionModel = new LuRTSPParamModel(mContext, "MOVIE_SIZE", "Camera.Menu.VideoRes", Arrays.asList("1080P30", "720P30"),
                        Arrays.asList("Full HD 30fps", "HD 30fps"));
                String resolution = paramValueDict.get(resolutionModel.name);
                resolutionModel.setCurValue(resolution);
                mstarBasicParamDict.put("MOVIE_SIZE", resolutionModel);
            } else {
                resolutionModel = new LuRTSPParamModel(mContext, "MOVIE_SIZE", "Camera.Menu.VideoRes", Arrays.asList("2160P30fps", "1440P30fps", "1080P30fps"),
                        Arrays.asList("4K UL TRAHD 30fps", "2.5K WQHD 30fps", "FULL HD 30fps"));
                String resolution = paramValueDict.get(resolutionModel.name);
                resolutionModel.setCurValue(resolution);
                mstarBasicParamDict.put("MOVIE_SIZE", resolutionModel);
            }

            cyclicRecModel = new LuRTSPParamModel(mContext, "MOVIE_CYCLIC_REC", "Camera.Menu.VideoClipTime",
                    Arrays.asList("1MIN", "3MIN", "5MIN"), Arrays.asList("1MIN", "3MIN", "5MIN"));
            String cyclicVideo = paramValueDict.get(cyclicRecModel.name);
            cyclicRecModel.setCurValue(cyclicVideo);
            mstarBasicParamDict.put("MOVIE_CYCLIC_REC", cyclicRecModel);

            gSensorModel = new LuRTSPParamModel(mContext, "GSENSOR", "Camera.Menu.GSensorSensitivity",
                    Arrays.asList("OFF", "LEVEL0", "LEVEL1", "LEVEL2"), Arrays.asList("Off", "High", "Middle", "Low"));
            String gSensorCfg = paramValueDict.get(gSensorModel.name);
            gSensorModel.setCurValue(gSensorCfg);
            mstarBasicParamDict.put("GSENSOR", gSensorModel);

            // Eleven volume steps, "00" through "10", with titles equal to the values.
            volumeModel = new LuRTSPParamModel(mContext, "Camera.Menu.PlaybackVolume", "Camera.Menu.PlaybackVolume",
                    Arrays.asList("00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10"),
                    Arrays.asList("00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10"));
            String volume = paramValueDict.get(volumeModel.name);
            volumeModel.setCurValue(volume);
            mstarBasicParamDict.put("Camera.Menu.PlaybackVolume", volumeModel);

            // The 430 module offers two stamp choices; the others offer three.
            if (curModuleInfo.module == LuDeviceModuleInfo.LuDeviceModule_430) {
                recStampModel = new LuRTSPParamModel(mContext, "Camera.Menu.RecStamp", "Camera.Menu.RecStamp", Arrays.asList("ON", "OFF"),
                        Arrays.asList("On", "Off"));
                String recStamp = paramValueDict.get(recStampModel.name);
                recStampModel.setCurValue(recStamp);
                mstarBasicParamDict.put("Camera.Menu.RecStamp", recStampModel);
            } else {
                recStampModel = new LuRTSPParamModel(mContext, "Camera.Menu.RecStamp", "Camera.Menu.RecStamp", Arrays.asList("DATELOGO", "DATE", "OFF"),
                        Arrays.asList("Date+Logo", "Date", "Off"));
                String recStamp = paramValueDict.get(recStampModel.name);
                recStampModel.setCurValue(recStamp);
                mstarBasicParamDict.put("Camera.Menu.RecStamp", recStampModel);
            }

            basicParamDict = mstarBasicParamDict;
        }else {
            // With no device the field becomes null, so callers such as photoModel need a device
            // first.
            basicParamDict = null;
        }

        return basicParamDict;
    }
    /**
     * For NVT the value must be an Integer and for Mstar a String; any other type throws
     * ClassCastException at the cast.
     */
    public int setValue(String key, Object value){

        int iRet = -1;
        if (deviceType == LuDeviceType_nvt) {
            iRet = LuNVTNetHandler.shareInstance().setValueForCmd(key, (Integer)value);
        } else if (deviceType == LuDeviceType_mstar) {
            iRet = LuMstarDataCenter.setValue(key, (String)value);
        }
        return iRet;
    }

    public int openRecordAudio(boolean open){

        int iRet = -1;
        if (deviceType == LuDeviceType_nvt) {
            iRet = LuNVTNetHandler.shareInstance().openRecordAudio(open);
        }
        return iRet;
    }

    /**
     * sdinfoModel is refreshed only when the format call returns 0; on a failure the old SD model
     * stays.
     */
    public int formatSDCard(){

        int iRet = -1;
        if (deviceType == LuDeviceType_nvt) {
            iRet = LuNVTNetHandler.shareInstance().formateSDCard();
            if (iRet == 0)
                loadSDInfo();
        } else if (deviceType == LuDeviceType_mstar){
            iRet = LuMstarDataCenter.formateSDCard();
            if (iRet == 0)
                loadSDInfo();
        }
        return iRet;
    }

    public int resetDevice(){

        int iRet = -1;
        if (deviceType == LuDeviceType_nvt) {
            iRet = LuNVTNetHandler.shareInstance().resetDevice();
        } else if (deviceType == LuDeviceType_mstar){
            // The Mstar reset is reported as 0 without looking at its outcome.
            iRet = 0;
            LuMstarDataCenter.resetDevice();
        }
        return iRet;
    }

    public LuRTSPSDInfoModel loadSDInfo() {

        if (deviceType == LuDeviceType_nvt) {
            sdinfoModel = LuNVTNetHandler.shareInstance().loadSDInfo();
        } else if (deviceType == LuDeviceType_mstar){
            sdinfoModel = LuMstarDataCenter.loadSDInfo(mContext);
        }else {
            sdinfoModel = null;
        }
        return sdinfoModel;
    }

    // for mstar devices the cached model is kept as is
    public LuRTSPParamModel getVideoResInfo() {
        if (deviceType == LuDeviceType_nvt) {
            resModel = LuNVTNetHandler.shareInstance().getVideoResInfo();
            // Without an answer resModel stays null, as getDeviceBasicParams expects.
            if (resModel != null) {
                String movieSize = valueForCmd(resModel.cmd);
                resModel.setCurValue(movieSize);
            }
        } else if (deviceType != LuDeviceType_mstar) {
            resModel = null;
        }
        return resModel;
    }

    /**
     * Mstar keeps the cached wifiModel unchanged; none clears it.
     */
    public LuRTSPWiFiInfoModel getWiFiInfo() {

        if (deviceType == LuDeviceType_nvt) {
            wifiModel = LuNVTNetHandler.shareInstance().getWiFiInfo();
        } else if (deviceType != LuDeviceType_mstar){
            wifiModel = null;
        }
        return wifiModel;
    }

    public int modifyWiFiName(String name) {

        int iRet = -1;
        if (deviceType == LuDeviceType_nvt) {
            // The WiFi reconnect is issued only after a rename that returned 0; the same holds for
            // the password change below.
            iRet = LuNVTNetHandler.shareInstance().modifyWiFiName(name);
            if (iRet == 0) {
                LuNVTNetHandler.shareInstance().reconnectWiFi();
            }
        }
        return iRet;
    }

    public int modifyWiFiPassword(String pw) {

        int iRet = -1;
        if (deviceType == LuDeviceType_nvt) {
            iRet = LuNVTNetHandler.shareInstance().modifyWiFiPassword(pw);
            if (iRet == 0) {
                LuNVTNetHandler.shareInstance().reconnectWiFi();
            }
        }
        return iRet;
    }

    public int modifyWiFIName(String name, String password) {

        int iRet = -1;
        if (deviceType == LuDeviceType_nvt) {

            iRet = LuNVTNetHandler.shareInstance().modifyWiFiName(name);
            if (iRet == 0) {
                // Reconnect only follows when both the name and the password were accepted.
                iRet = LuNVTNetHandler.shareInstance().modifyWiFiPassword(password);
            }

            if (iRet == 0) {
                LuNVTNetHandler.shareInstance().reconnectWiFi();
            }
        } else if (deviceType == LuDeviceType_mstar){
            // Mstar reports 0 without sending the name or the password.
            iRet = 0;
        }
        return iRet;
    }

    /**
     * NVT builds a fresh model from the battery status; Mstar keeps the cached one, and none
     * clears it.
     */
    public LuRTSPBatteryModel getBatteryInfo() {

        if (deviceType == LuDeviceType_nvt) {
            int battery = LuNVTNetHandler.shareInstance().getBatteryStatus();
            batteryModel = new LuRTSPBatteryModel(battery);
        } else if (deviceType != LuDeviceType_mstar){
            batteryModel = null;
        }
        return batteryModel;
    }

    /**
     * Unlike getDeviceInfoByModule, this needs deviceType from a finished checkDeviceType, and a
     * null version clears devinfoModel.
     */
    public LuRTSPDeviceInfoModel getDeviceInfo(){

        if (deviceType == LuDeviceType_nvt) {
            String version = LuNVTNetHandler.shareInstance().getDeviceVersion();
            if (version != null) {
                devinfoModel = new LuRTSPDeviceInfoModel(version, deviceType);
            } else {
                devinfoModel = null;
            }
        } else if (deviceType == LuDeviceType_mstar){
            String version = LuMstarDataCenter.getDeviceVersion();
            if (version != null) {
                devinfoModel = new LuRTSPDeviceInfoModel(version, deviceType);
            } else {
                devinfoModel = null;
            }
        } else {
            devinfoModel = null;
        }
        return devinfoModel;
    }

    /**
     * Picks the back end from curModuleInfo, so it works before deviceType is set; curModuleInfo
     * must be non-null.
     */
    public LuRTSPDeviceInfoModel getDeviceInfoByModule(){
        if (curModuleInfo.isMstarDevice()) {
            String version = LuMstarDataCenter.getDeviceVersion();
            if (version != null) {
                devinfoModel = new LuRTSPDeviceInfoModel(version, LuDeviceType_mstar);
            } else {
                devinfoModel = null;
            }
        } else {
            String version = LuNVTNetHandler.shareInstance().getDeviceVersion();
            if (version != null) {
                devinfoModel = new LuRTSPDeviceInfoModel(version, LuDeviceType_nvt);
            } else {
                devinfoModel = null;
            }
        }

        return devinfoModel;
    }

    public void excuteUpdateFirmware() {
        // Only non-Mstar modules start an update here; Mstar uploads go through
        // getUploadFirmwareUrl.
        if (!curModuleInfo.isMstarDevice()) {
            LuNVTNetHandler.shareInstance().excuteUpdateFirmware();
        }
    }

    /**
     * The list is returned as is and not cached in a field.
     */
    public List<LuRTSPDeviceFileModel> loadDeviceFiles(){

        if (deviceType == LuDeviceType_nvt) {
            return LuNVTNetHandler.shareInstance().loadDeviceFiles();
        } else if (deviceType == LuDeviceType_mstar){
            return LuMstarDataCenter.loadFileList(mContext);
        } else {
            return null;
        }
    }

    public int deleteOneFile(LuRTSPDeviceFileModel model){

        int iRet = -1;
        if (deviceType == LuDeviceType_nvt) {
            iRet = LuNVTNetHandler.shareInstance().deleteOneFile(model);
        } else if (deviceType == LuDeviceType_mstar){
            iRet = LuMstarDataCenter.deleteOneFile(model);
        }
        return iRet;
    }

    /**
     * The model is not used: Mstar returns 0 and every other type returns -1.
     */
    public int loadAttributeForFile(LuRTSPDeviceFileModel model){

        int iRet = -1;
        if (deviceType == LuDeviceType_mstar) {
            iRet = 0;
        }
        return iRet;
    }

    public int changeVideoPipe(){

        int iRet = -1;
        // Always -1, whatever the device.
        return iRet;
    }

    /**
     * The firmware is checked first, and the database only when the firmware shows no update. A
     * non-latest fwState after updateLatestInfo means an update exists. A JSONException is logged
     * and counts as no update for that item. curFirmwareName and curDatabaseName must be non-null.
     */
    public boolean checkFirmwareUpdate() {
        boolean hasUpdate = false;
        if (fwModel == null)
            return hasUpdate;

        if (fwModel.curFirmwareName.length() > 0) {
            JSONObject object = LuPushServerHandler.getInstance(mContext).getVersionInfoForFirmware(fwModel.curFirmwareName);

            if (object != null) {

                try {
                    fwModel.updateLatestInfo(mContext, object, false);
                    if (fwModel.fwState != LuFWInfoModel.LuFWState_islatest)
                        hasUpdate = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        if (!hasUpdate && fwModel.curDatabaseName.length() > 0) {
            JSONObject object = LuPushServerHandler.getInstance(mContext).getVersionInfoForFirmware(fwModel.curDatabaseName);

            if (object != null) {

                try {
                    fwModel.updateLatestInfo(mContext, object, true);
                    if (fwModel.fwState != LuFWInfoModel.LuFWState_islatest)
                        hasUpdate = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return hasUpdate;
    }

    public void reportRegistID() {

        // Without a stored push token nothing is registered.
        String token = LuDefaultSetting.getStringForKey(mContext, "g_FCMTokenKey");
        if (token == null || token.length() == 0) {
            LuLog.e(TAG, "push token is null");
            return;
        }
        LuLog.e(TAG, "push token is set");
        LuPushServerHandler pushHandler = LuPushServerHandler.getInstance(mContext);

        // Builds parallel comma-terminated lists, database first and then firmware. For example,
        // both present give "DB,FW," and "1.0,2.0,". When neither version is set, nothing is sent.
        String firmwares = "";
        String versions = "";

        if (fwModel != null && fwModel.curDatabaseVer != null && fwModel.curDatabaseVer.length() > 0) {
            firmwares += fwModel.curDatabaseName + ",";
            versions += fwModel.curDatabaseVer + ",";
        }

        if (fwModel != null && fwModel.curFirmwareVer != null && fwModel.curFirmwareVer.length() > 0) {
            firmwares += fwModel.curFirmwareName + ",";
            versions += fwModel.curFirmwareVer + ",";
        }

        if (firmwares.length() > 0) {
            pushHandler.registPushInfo(token, firmwares, versions);
        }
    }

    /**
     * The raw value is always stored. Only NVT forwards it, with 0 and 2 passed through and every
     * other value sent as 1.
     */
    public void setWorkmode(int workmode) {
        this.workmode = workmode;
        if (deviceType == LuDeviceType_nvt) {
            int workmodeIndex = 1;
            if (workmode == 0) {
                workmodeIndex = 0;
            } else if (workmode == 2) {
                workmodeIndex = 2;
            }
            LuNVTNetHandler.shareInstance().setWorkMode(workmodeIndex);
        }
    }

    public boolean recordAudio() {

        // Reads the audio command entry from paramValueDict; that entry must be present, or equals
        // throws. The recordAudio field is not updated here.
        if (deviceType == LuDeviceType_nvt) {
            String state = paramValueDict.get(String.valueOf(LuNVTGlobalHeader.WIFIAPP_CMD_MOVIE_AUDIO));
            return state.equals("1");
        }

        return false;
    }

    public LuRTSPParamModel photoModel() {
        if (deviceType == LuDeviceType_nvt) {
            // Looks up the capture-size command string in basicParamDict, which must be non-null,
            // so getDeviceBasicParams must have run with a device.
            return basicParamDict.get(String.valueOf(LuNVTGlobalHeader.WIFIAPP_CMD_CAPTURESIZE));
        }
        return null;
    }

}
