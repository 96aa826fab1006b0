/*
 * Sends commands over HTTP GET to a device at the address held in LuRTSPDataCenter and turns the
 * XML replies into maps, parameter models, a file list or status codes. Every public command
 * method builds a "cmd=N" query, optionally with a par or str value, and hands it to
 * serverRequest. serverRequest runs the request on a new thread, waits a bounded time and then
 * picks a parser by command number. Methods catch all exceptions themselves and report failure as
 * null, -1 or 0 instead of throwing. The single shared instance must get a Context through
 * initNVTHandler before any parser builds a model or loadSDInfo runs, since they pass mContext on.
 */
package com.cytavex.roadcontrol.DataCenter.NVTDataCenter;

import android.content.Context;
import android.net.Uri;

import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPDeviceFileModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPParamModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPSDInfoModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPWiFiInfoModel;
import com.cytavex.roadcontrol.Tools.DateUtil;
import com.cytavex.roadcontrol.Tools.LuLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LuNVTNetHandler {
    /**
     * Lazily created shared instance returned by shareInstance.
     */
    private static LuNVTNetHandler g_nvtNetHandler = null;
    public String TAG = getClass().getName();
    public String strError = null;
    /**
     * Set only by initNVTHandler; passed to every model built here, so it stays null in those
     * models until that call is made.
     */
    private Context mContext = null;

    /**
     * The first call creates the instance and later calls return that same object, so state set
     * through initNVTHandler is shared by all callers.
     */
    static public LuNVTNetHandler shareInstance() {
        if (g_nvtNetHandler == null) {
            g_nvtNetHandler = new LuNVTNetHandler();
        }
        return g_nvtNetHandler;
    }

    public void initNVTHandler(Context context) {
        this.mContext = context;
    }

    /**
     * 发送心跳包
     */
    public int sendHeartBeat() {
        // The heartbeat reply goes through the generic parseXMLData. That returns null only when
        // no reply text arrived, so 0 here means any parsable reply came back within the roughly 4
        // second wait, even an empty one.
        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_HEARTBEAT);
        Object retMap = null;
        try {
            retMap = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_HEARTBEAT, 2);
            LuLog.d(TAG, "retMap = " + retMap);
            if (retMap != null) {
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    public Map<String, String> getDeviceCurrentStatus() {
        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_QUERY_CUR_STATUS);//获取当前设备状态
        Map<String, String> resultMap = null;
        try {
            // A 50 second connect timeout, so the caller can block for up to 52 seconds. The
            // result maps each Cmd value to its Status, or is null when the reply is missing,
            // malformed or the counts don't match.
            resultMap = (Map) serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_QUERY_CUR_STATUS, 50);//获取当前设备状态
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultMap;
    }


    /**
     * 获取设备基础参数
     */
    public Map<String, LuRTSPParamModel> getDeviceBasicParams() {
        // str=all asks for the whole parameter set. The reply is parsed by parseXMLBasicSetting
        // into one model per Item, keyed by the Item's Name.
        String queryString = String.format(Locale.ENGLISH, "cmd=%d&str=all", LuNVTGlobalHeader.WIFIAPP_CMD_BASIC_PARAM);
        Map<String, LuRTSPParamModel> resultMap = null;
        try {
            resultMap = (Map) serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_BASIC_PARAM, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    public String getDeviceVersion() {
        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_VERSION);
        Object resultObject = null;
        try {
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_VERSION, 2);//获取版本
            if (resultObject != null) {
                // The version text is whatever the reply carried in its String element. It is null
                // if that element is absent.
                return (String) ((Map) resultObject).get("String");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int syncSystemTime() {
        // Sends the phone's current local time to the device as two commands, date first and then
        // time. Returns 0 whatever the device replies, so callers cannot detect failure from the
        // result.
        Date date = new Date(System.currentTimeMillis());
        String strDate = DateUtil.parseDateToStr(date, "yyyy-MM-dd HH:mm:ss");

        // The offsets rely on the fixed "yyyy-MM-dd HH:mm:ss" layout. The date is characters 0 to
        // 10, and the time starts after the space at index 10, covering 11 to 19.
        String substrDate = strDate.substring(0, "yyyy-MM-dd".length());
        String substrTime = strDate.substring("yyyy-MM-dd".length() + 1, "yyyy-MM-dd".length() + 1 + "HH:mm:ss".length());

        String queryString = String.format(Locale.ENGLISH, "cmd=%d&str=%s", LuNVTGlobalHeader.WIFIAPP_CMD_SET_DATE, substrDate);
        try {
            serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_SET_DATE, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        queryString = String.format(Locale.ENGLISH, "cmd=%d&str=%s", LuNVTGlobalHeader.WIFIAPP_CMD_SET_TIME, substrTime);
        try {
            serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_SET_TIME, 2);//设定时间
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public Map<String, String> getPlayAddress() {
        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_GET_PLAY_ADDRESS);
        Map<String, String> resultMap = null;
        try {
            // The reply goes to parsePlayAddressXMLData, which maps every element except LIST to
            // its text.
            resultMap = (Map) serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_GET_PLAY_ADDRESS, 2);//获取底层码流地址
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    public void setWorkMode(int mode) {
        // The mode number is sent as-is in par. Whatever the device replies is parsed and then
        // discarded.
        String queryString = String.format(Locale.ENGLISH, "cmd=%d&par=%d", LuNVTGlobalHeader.WIFIAPP_CMD_MODECHANGE, mode);
        try {
            serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_MODECHANGE, 2);//设定工作模式
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void excuteUpdateFirmware() {
        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_FWUPDATE);
        try {
            // Only sends the trigger. Any reply is parsed and ignored, and failures are only
            // logged.
            serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_FWUPDATE, 2);//执行升级固件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int snapshotMovieMode() {
        int nStatus = -1;


        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_MOVIE_REC_TRIGGER_RAWENC);
        Object resultObject = null;
        try {
            // Returns the device's Status, or -1 when no reply arrives. If the reply has no Status
            // element, get returns null and toString throws; that is caught before nStatus
            // changes, so the result stays -1.
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_MOVIE_REC_TRIGGER_RAWENC, 2);//视频采集模式下拍照
            if (resultObject != null)
                nStatus = Integer.valueOf(((Map) resultObject).get("Status").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nStatus;
    }

    public int snapshotPhotoMode() {
        int nStatus = -1;

        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_CAPTURE);
        Object resultObject = null;
        try {
            // Same Status handling as snapshotMovieMode: -1 on no reply or a missing or
            // non-numeric Status.
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_CAPTURE, 2);//拍摄照片
            if (resultObject != null)
                nStatus = Integer.valueOf(((Map) resultObject).get("Status").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nStatus;
    }

    public int startRecord(boolean isStart) {

        int nStatus = -1;
        // true sends par=1 and false sends par=0. The result is the device's Status, or -1 on any
        // failure.
        String queryString = String.format(Locale.ENGLISH, "cmd=%d&par=%d", LuNVTGlobalHeader.WIFIAPP_CMD_RECORD, isStart ? 1 : 0);
        Object resultObject = null;
        try {
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_RECORD, 2);
            if (resultObject != null) {
                nStatus = Integer.valueOf(((Map) resultObject).get("Status").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nStatus;
    }

    public int getRecordState() {
        // 0 is returned both on failure and when the device reports Value 0, so callers cannot
        // tell the two apart.
        int state = 0;
        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_MOVIE_RECORDING_TIME);

        Object resultObject = null;
        try {
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_MOVIE_RECORDING_TIME, 2);
            if (resultObject != null) {
                int nStatus = Integer.valueOf(((Map) resultObject).get("Status").toString());
                // Value is read only when Status is 0. Any other Status leaves state at 0.
                if (nStatus == 0) {
                    state = Integer.valueOf(((Map) resultObject).get("Value").toString());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return state;
    }

    public int openRecordAudio(boolean isOpen) {
        int nStatus = -1;
        // Audio on is par=1 and off is par=0. The result is the Status, or -1 when there is no
        // usable reply.
        String queryString = String.format(Locale.ENGLISH, "cmd=%d&par=%d", LuNVTGlobalHeader.WIFIAPP_CMD_MOVIE_AUDIO, isOpen ? 1 : 0);
        Object resultObject = null;
        try {
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_MOVIE_AUDIO, 2);
            if (resultObject != null) {
                nStatus = Integer.valueOf(((Map) resultObject).get("Status").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nStatus;
    }

    public long sdFreeSpace() {
        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_DISK_FREE_SPACE);
        Object resultObject = null;
        // Stays 0 on no reply, on a non-zero Status or on a parse error. Value is parsed as a
        // long, so sizes beyond the int range survive.
        long freeSpace = 0;
        try {
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_DISK_FREE_SPACE, 2);//获取SD卡可用容量
            if (resultObject != null) {
                if ((Integer.valueOf(((Map) resultObject).get("Status").toString()) == 0)) {
                    freeSpace = Long.valueOf(((Map) resultObject).get("Value").toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return freeSpace;
    }

    public long sdTotalSpace() {

        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_DISK_TOTAL_SPACE);
        Object resultObject = null;
        // Same rules as sdFreeSpace: 0 unless Status is 0 and Value parses as a long.
        long totalSpace = 0;
        try {
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_DISK_TOTAL_SPACE, 2);//获取SD卡总容量
            if (resultObject != null) {
                if ((Integer.valueOf(((Map) resultObject).get("Status").toString()) == 0)) {
                    totalSpace = Long.valueOf(((Map) resultObject).get("Value").toString());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return totalSpace;
    }

    public int getSDCardStatus() {
        // 0 on failure, which loadSDInfo reads as "no card".
        int nStatus = 0;
        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_DISK_STATE);
        Object resultObject;
        try {
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_DISK_STATE, 2);//获取SD卡状态
            if (resultObject != null) {
                if ((Integer.valueOf(((Map) resultObject).get("Status").toString()) == 0)) {
                    nStatus = Integer.valueOf(((Map) resultObject).get("Value").toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nStatus;
    }

    public LuRTSPSDInfoModel loadSDInfo() {
        // Each space query below is its own round trip, so a mounted card costs three requests,
        // each waiting up to about 4 seconds.
        int state = getSDCardStatus();
        long freeSpace = 0, totalSpace = 0;
        // The default also covers states 3 through 3024 and negative values, which get the no-card
        // state with zero space.
        int sdState = LuRTSPSDInfoModel.LuSDCardState_nocard;
        if (state == 0) {
            //检测不到sdcard
            sdState = LuRTSPSDInfoModel.LuSDCardState_nocard;
        } else if (state == 1 || state == 2) {
            //检测到sdcard，并mount
            sdState = LuRTSPSDInfoModel.LuSDCardState_normal;
            freeSpace = sdFreeSpace();
            totalSpace = sdTotalSpace();
        } else if (state > 3024) {
            //检测到sdcard
            switch (state - 3024) {
                case 0x0005:
                    //检测sdcard文件系统出错
                    sdState = LuRTSPSDInfoModel.LuSDCardState_sdfull;
                    // Only this branch and the 1/2 branch query space. Every other state reports 0
                    // for both totals.
                    freeSpace = sdFreeSpace();
                    totalSpace = sdTotalSpace();
                    break;
                default:
                    sdState = LuRTSPSDInfoModel.LuSDCardState_sderror;
                    break;
            }
        }

        LuRTSPSDInfoModel model = new LuRTSPSDInfoModel();
        // Needs mContext from initNVTHandler; otherwise the model is given null.
        model.initWithCardState(mContext, sdState, totalSpace, freeSpace);

        return model;
    }

    public LuRTSPParamModel getVideoResInfo() {

        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_RES_CAPACITY);
        Object resultObject = null;
        LuRTSPParamModel model = null;
        try {
            // The reply is parsed by parseResCapacityXMLData. The result is null when the reply
            // has no Item or when the request or parse throws.
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_RES_CAPACITY, 2);
            model = (LuRTSPParamModel) resultObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    public int getBatteryStatus() {
        // 0 doubles as the failure value, just as in getSDCardStatus.
        int nStatus = 0;
        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_GET_BATTERY);
        Object resultObject = null;
        try {
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_GET_BATTERY, 2);//获取电池电量
            if (resultObject != null) {
                if ((Integer.valueOf(((Map) resultObject).get("Status").toString()) == 0)) {
                    nStatus = Integer.valueOf(((Map) resultObject).get("Value").toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nStatus;
    }

    public int setValueForCmd(String value, int cmd) {
        // Stays -1 when there is no reply; otherwise the device's Status.
        int nStatus = -1;
        // value goes into par without URL encoding. cmd also picks the parser in serverRequest, so
        // a command that has its own parser there may return a non-Map or a map without Status,
        // which ends as -1.
        String queryString = String.format(Locale.ENGLISH, "cmd=%d&par=%s", cmd, value);

        Object resultObject = null;
        try {
            resultObject = serverRequest(queryString, cmd, 2);
            if (resultObject != null) {
                nStatus = Integer.valueOf(((Map) resultObject).get("Status").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nStatus;
    }

    public int formateSDCard() {
        // As in setValueForCmd, no reply returns -1.
        int nStatus = -1;
        // par=1 is sent with the format command. The result is the device's Status, or -1.
        String queryString = String.format(Locale.ENGLISH, "cmd=%d&par=1", LuNVTGlobalHeader.WIFIAPP_CMD_FORMAT);
        Object resultObject = null;
        try {
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_FORMAT, 2);
            if (resultObject != null) {
                nStatus = Integer.valueOf(((Map) resultObject).get("Status").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nStatus;
    }

    public int resetDevice() {

        // No reply returns -1.
        int nStatus = -1;
        // Sends par=1 with the reset command. A reply lacking a numeric Status returns -1 as well.
        String queryString = String.format(Locale.ENGLISH, "cmd=%d&par=1", LuNVTGlobalHeader.WIFIAPP_CMD_SYSRESET);
        Object resultObject = null;
        try {
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_SYSRESET, 2);
            if (resultObject != null) {
                nStatus = Integer.valueOf(((Map) resultObject).get("Status").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nStatus;
    }

    public LuRTSPWiFiInfoModel getWiFiInfo() {
        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_GET_SSID_PASSPHRASE);
        Object resultObject;
        LuRTSPWiFiInfoModel model = null;
        try {
            // The parse throws on a missing reply and the catch below leaves model null. Any
            // parsed reply, even an empty map, yields a model built from that map.
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_GET_SSID_PASSPHRASE, 2);
            if (resultObject != null) {
                model = new LuRTSPWiFiInfoModel();
                model.initWithNVTInfo((Map) resultObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return model;
    }

    public int modifyWiFiName(String ssName) {
        // No reply returns -1.
        int nStatus = -1;

        // Uri.encode percent-escapes the name so spaces or & cannot break the query. For example,
        // "my cam" is sent as "my%20cam".
        String queryString = String.format(Locale.ENGLISH, "cmd=%d&str=%s", LuNVTGlobalHeader.WIFIAPP_CMD_SET_SSID, Uri.encode(ssName));
        Object resultObject = null;
        try {
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_SET_SSID, 2);
            if (resultObject != null) {
                nStatus = Integer.valueOf(((Map) resultObject).get("Status").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nStatus;
    }

    public int modifyWiFiPassword(String pwd) {
        // No reply returns -1.
        int nStatus = -1;
        // The passphrase is percent-encoded the same way as the SSID, since it can hold any
        // characters.
        String queryString = String.format(Locale.ENGLISH, "cmd=%d&str=%s", LuNVTGlobalHeader.WIFIAPP_CMD_SET_PASSPHRASE, Uri.encode(pwd));
        Object resultObject = null;
        try {
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_SET_PASSPHRASE, 2);
            if (resultObject != null) {
                nStatus = Integer.valueOf(((Map) resultObject).get("Status").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nStatus;
    }

    public void reconnectWiFi() {
        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_RECONNECT_WIFI);

        try {
            // The reply is parsed and ignored. Failures are only logged.
            serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_RECONNECT_WIFI, 2);//重新连接
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<LuRTSPDeviceFileModel> loadDeviceFiles() {

        String queryString = String.format(Locale.ENGLISH, "cmd=%d", LuNVTGlobalHeader.WIFIAPP_CMD_FILELIST);

        Object resultObject = null;
        List<LuRTSPDeviceFileModel> filesList = null;
        try {
            // A 10 second connect timeout, so a wait of up to 12 seconds for large listings. The
            // list holds only video entries, sorted. It is null if the request or parse throws.
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_FILELIST, 10);
            filesList = (List<LuRTSPDeviceFileModel>) resultObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filesList;
    }

    public int deleteOneFile(LuRTSPDeviceFileModel model) {
        // No reply returns -1.
        int nStatus = -1;

        // devicePath is placed in the query as it stands, without Uri.encode, unlike the SSID and
        // passphrase.
        String queryString = String.format(Locale.ENGLISH, "cmd=%d&str=%s", LuNVTGlobalHeader.WIFIAPP_CMD_DELETE_ONE, model.devicePath);

        Object resultObject = null;
        try {
            resultObject = serverRequest(queryString, LuNVTGlobalHeader.WIFIAPP_CMD_DELETE_ONE, 2);
            if (resultObject != null) {
                nStatus = Integer.valueOf(((Map) resultObject).get("Status").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nStatus;
    }

    /**
     * whole nvt server request
     */
    public Object serverRequest(final String api, final int cmd, final int timeOut) throws Exception {
        // A one-element array lets the worker thread hand the reply text back to this method. It
        // stays null if the request fails or doesn't finish in time.
        final String[] strResult = {null};

        // The latch lets the calling thread wait for the worker without polling. The worker
        // releases it once, after its attempt ends.
        final CountDownLatch controller = new CountDownLatch(1);
        Thread networkThread = new Thread(new Runnable() {
            @Override
            public void run() {

                String urlString = "http://" + LuRTSPDataCenter.g_nvtIPAddress + "/?custom=1&" + api;
                try {
                    Request request = new Request.Builder().url(urlString).get().build();


                    LuLog.d(TAG, "will send request to url " + request.url());


                    // A new client is built per call, with timeOut as its connect timeout in
                    // seconds. Other timeouts keep OkHttp's defaults.
                    OkHttpClient okHttpClient = new OkHttpClient()
                            .newBuilder()
                            .connectTimeout(timeOut, TimeUnit.SECONDS)
                            .build();

                    Response response = okHttpClient.newCall(request).execute();
                    strResult[0] = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // countDown runs after the IOException catch, so a refused or timed-out connection
                // releases the wait at once instead of holding it for the full period.
                controller.countDown();
            }

        });
        networkThread.start();
        // The caller waits at most timeOut + 2 seconds. For example, timeOut 2 blocks up to 4
        // seconds, then parsing goes ahead with whatever strResult holds, possibly still null.
        controller.await(timeOut + 2, TimeUnit.SECONDS);

        Object result = null;
        // Six commands have their own parser. Those parsers call getBytes on the reply without a
        // null check, so a missing reply throws out of this method. Only the generic parseXMLData
        // returns null for it.
        if (cmd == LuNVTGlobalHeader.WIFIAPP_CMD_QUERY_CUR_STATUS) {//获取当前设备状态
            result = parseXML2CurrentStatus(strResult[0]);
        } else if (cmd == LuNVTGlobalHeader.WIFIAPP_CMD_BASIC_PARAM) {
            result = parseXMLBasicSetting(strResult[0]);
        } else if (cmd == LuNVTGlobalHeader.WIFIAPP_CMD_RES_CAPACITY) {
            result = parseResCapacityXMLData(strResult[0]);
        } else if (cmd == LuNVTGlobalHeader.WIFIAPP_CMD_GET_SSID_PASSPHRASE) {//获取wifi
            result = parseSSIDCapacityXMLData(strResult[0]);
        } else if (cmd == LuNVTGlobalHeader.WIFIAPP_CMD_FILELIST) {//获取文件列表
            result = parseXMLData2FileList(strResult[0]);
        } else if (cmd == LuNVTGlobalHeader.WIFIAPP_CMD_GET_PLAY_ADDRESS) {//获取底层码流地址
            result = parsePlayAddressXMLData(strResult[0]);
        } else {
            LuLog.d(TAG, "==result: " + strResult[0]);
            result = parseXMLData(strResult[0]);
        }


        return result;
    }

    public Map<String, String> parseXML2CurrentStatus(String targetXml) throws Exception {
        // The reply is decoded with the platform default charset by getBytes, then read by the
        // parser as UTF-8.
        XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
        pullParser.setInput(new ByteArrayInputStream(targetXml.getBytes()), "UTF-8");

        int typeCode = pullParser.getEventType();
        String tagName = null;
        List<String> cmdIdList = new ArrayList<>();
        List<String> cmdStatusList = new ArrayList<>();

        while (typeCode != XmlPullParser.END_DOCUMENT) {

            switch (typeCode) {
                case XmlPullParser.START_TAG:
                    tagName = pullParser.getName();
                    // nextText reads the element's text and leaves the parser on its end tag, so
                    // next() then moves past it.
                    if (tagName.equals("Cmd")) {
                        cmdIdList.add(pullParser.nextText());
                    } else if (tagName.equals("Status")) {
                        cmdStatusList.add(pullParser.nextText());
                    }
                    break;
            }

            typeCode = pullParser.next();
        }

        //verify
        Map<String, String> result = null;
        // Cmd and Status values are paired by position. Two of each gives a two-entry map, while 3
        // Cmds and 2 Statuses or no Cmd at all gives null. A repeated Cmd value keeps its last
        // Status.
        if ((cmdIdList.size() > 0) && (cmdIdList.size() == cmdStatusList.size())) {
            result = new HashMap<>();
            for (int k = 0; k < cmdIdList.size(); k++) {
                result.put(cmdIdList.get(k), cmdStatusList.get(k));
            }
        }
        return result;
    }

    public Map<String, LuRTSPParamModel> parseXMLBasicSetting(String targetXml) throws Exception {
        XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
        pullParser.setInput(new ByteArrayInputStream(targetXml.getBytes()), "UTF-8");

        int typeCode = pullParser.getEventType();
        String tagString = null;

        Map<String, LuRTSPParamModel> result = new HashMap<>();//General setting

        List<String> indexList = new ArrayList<>();
        List<String> idList = new ArrayList<>();
        // paramId and paramName are not reset between Items, so an Item lacking Cmd or Name reuses
        // the previous Item's value.
        String paramId = null;
        String paramName = null;

        while (typeCode != XmlPullParser.END_DOCUMENT) {

            switch (typeCode) {
                case XmlPullParser.START_TAG:
                    tagString = pullParser.getName();
                    if (tagString.equals("Cmd")) {
                        paramId = pullParser.nextText();
                    } else if (tagString.equals("Name")) {
                        paramName = pullParser.nextText();
                    } else if (tagString.equals("Index")) {
                        indexList.add(pullParser.nextText());
                    } else if (tagString.equals("Id")) {
                        idList.add(pullParser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Each closing Item builds one model. A later Item with the same Name replaces
                    // the earlier entry.
                    if (pullParser.getName().equals("Item")) {
                        LuRTSPParamModel param = new LuRTSPParamModel(mContext, paramId, paramName, indexList, idList);
                        result.put(paramName, param);

                        // Clearing after the model is built means the next Item starts with empty
                        // Index and Id lists.
                        indexList.clear();
                        idList.clear();
                    }
                    break;
            }

            typeCode = pullParser.next();
        }

        return result;
    }

    public Map<String, String> parseXMLData(String targetXml) throws Exception {
        // The only parser that treats a null reply as "no result" instead of throwing.
        // sendHeartBeat and every status-code method depend on this null.
        if (targetXml == null)
            return null;

        XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
        pullParser.setInput(new ByteArrayInputStream(targetXml.getBytes()), "UTF-8");

        int typeCode = pullParser.getEventType();
        String tagString = null;

        Map<String, String> result = new HashMap<>();
        while (typeCode != XmlPullParser.END_DOCUMENT) {

            switch (typeCode) {
                case XmlPullParser.START_TAG:
                    tagString = pullParser.getName();

                    // Function is neither added nor read with nextText, since nextText rejects
                    // elements that hold child elements. For example,
                    // <Function><Cmd>1</Cmd><Status>0</Status></Function> gives {Cmd=1, Status=0}.
                    // A repeated tag keeps its last text.
                    if (!tagString.equals("Function"))
                        result.put(tagString, pullParser.nextText());
                    break;
            }

            typeCode = pullParser.next();
        }

        return result;
    }

    public LuRTSPParamModel parseResCapacityXMLData(String targetXml) throws Exception {
        XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
        pullParser.setInput(new ByteArrayInputStream(targetXml.getBytes()), "UTF-8");

        int typeCode = pullParser.getEventType();
        String tagString = null;

        // These lists are never cleared, so values from every Item accumulate across the whole
        // reply.
        List<String> indexList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();
        LuRTSPParamModel result = null;

        while (typeCode != XmlPullParser.END_DOCUMENT) {

            switch (typeCode) {
                case XmlPullParser.START_TAG:
                    tagString = pullParser.getName();
                    if (tagString.equals("Index")) {
                        indexList.add(pullParser.nextText());
                    } else if (tagString.equals("Name")) {
                        nameList.add(pullParser.nextText());
                    }

                    break;

                case XmlPullParser.END_TAG:
                    // The model is rebuilt at each closing Item, so the returned one is from the
                    // last Item, with all Index and Name values seen so far. It is null if no Item
                    // closes.
                    if (pullParser.getName().equals("Item")) {
                        // The command number for the model comes from WIFIAPP_CMD_MOVIE_REC_SIZE,
                        // not from the reply, and its name is fixed as MOVIE_SIZE.
                        result = new LuRTSPParamModel(mContext, Integer.valueOf(LuNVTGlobalHeader.WIFIAPP_CMD_MOVIE_REC_SIZE).toString(), "MOVIE_SIZE", indexList, nameList);
                    }
                    break;
            }

            typeCode = pullParser.next();
        }

        return result;
    }

    public Map<String, String> parsePlayAddressXMLData(String targetXml) throws Exception {


        XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
        pullParser.setInput(new ByteArrayInputStream(targetXml.getBytes()), "UTF-8");

        int typeCode = pullParser.getEventType();
        String tagString = null;

        Map<String, String> result = new HashMap<>();
        while (typeCode != XmlPullParser.END_DOCUMENT) {

            switch (typeCode) {
                case XmlPullParser.START_TAG:
                    LuLog.d(TAG, "START_TAG name: " + pullParser.getName());
                    tagString = pullParser.getName();
                    // LIST is skipped for the same reason Function is in parseXMLData. Every other
                    // element becomes a tag-to-text entry, with the last one winning on repeats.
                    if (!tagString.equals("LIST"))
                        result.put(tagString, pullParser.nextText());
                    break;
            }

            typeCode = pullParser.next();
        }

        return result;
    }

    public Map<String, String> parseSSIDCapacityXMLData(String targetXml) throws Exception {

        XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
        pullParser.setInput(new ByteArrayInputStream(targetXml.getBytes()), "UTF-8");

        int typeCode = pullParser.getEventType();
        String tagString = null;


        Map<String, String> result = new HashMap<>();
        while (typeCode != XmlPullParser.END_DOCUMENT) {

            switch (typeCode) {
                case XmlPullParser.START_TAG:
                    LuLog.d(TAG, "START_TAG name: " + pullParser.getName());
                    tagString = pullParser.getName();
                    // Same flattening as parsePlayAddressXMLData. getWiFiInfo passes the resulting
                    // map to the WiFi model.
                    if (!tagString.equals("LIST"))
                        result.put(tagString, pullParser.nextText());
                    break;
            }

            typeCode = pullParser.next();
        }

        return result;
    }

    /**
     * 解析设备存储文件
     */
    public List<LuRTSPDeviceFileModel> parseXMLData2FileList(String targetXml) throws Exception {
        // Logs the whole raw listing at error level on every call, which can be long for big
        // cards.
        LuLog.e(TAG, "file list: " + targetXml);
        XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
        pullParser.setInput(new ByteArrayInputStream(targetXml.getBytes()), "UTF-8");

        int typeCode = pullParser.getEventType();
        String tagString = null;

        List<LuRTSPDeviceFileModel> result = new ArrayList<>();
        // These fields carry over between File elements, so a File missing, for example, ATTR
        // takes the previous file's value.
        String name = null;
        String fPath = null;
        String size = null;
        String timeData = null;
        String timeCode = null;
        String attr = null;
        while (typeCode != XmlPullParser.END_DOCUMENT) {
            LuRTSPDeviceFileModel file = null;

            switch (typeCode) {
                case XmlPullParser.START_TAG:
                    tagString = pullParser.getName();
                    if (tagString.equals("NAME")) {
                        name = pullParser.nextText();
                    } else if (tagString.equals("FPATH")) {
                        fPath = pullParser.nextText();
                    } else if (tagString.equals("SIZE")) {
                        size = pullParser.nextText();
                    } else if (tagString.equals("TIMECODE")) {
                        timeCode = pullParser.nextText();
                    } else if (tagString.equals("TIME")) {
                        timeData = pullParser.nextText();
                    } else if (tagString.equals("ATTR")) {
                        attr = pullParser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // A model is built at each closing File, but only entries whose isVideo is set
                    // are kept. Others are parsed and dropped.
                    if (pullParser.getName().equals("File")) {
                        file = new LuRTSPDeviceFileModel(mContext, name, fPath, size, timeData, timeCode, attr);
                        if (file.isVideo) {
                            result.add(file);
                        }
                    }
                    break;
            }

            typeCode = pullParser.next();
        }
        // Sorting uses the model's own compareTo, so the order is whatever LuRTSPDeviceFileModel
        // defines.
        Collections.sort(result);

        return result;
    }
}
