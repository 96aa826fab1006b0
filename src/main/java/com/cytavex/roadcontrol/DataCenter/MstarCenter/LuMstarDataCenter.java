/*
 * Drives a device through HTTP GET requests to Config.cgi at the address in
 * LuRTSPDataCenter.g_mstarIPAddress. Each command builds an action/property/value query and sends
 * it with serverRequest. buildResultDictionary turns the line-based key=value reply into a map,
 * where success shows as a "result" entry equal to "ok". Several property names depend on
 * LuRTSPDataCenter.g_is430Device, so that flag and the address must be set before calling. File
 * listing takes its own path: loadFileList pages through deviceFilesRequest, and
 * parseMSTARDeviceFilesXML turns each XML reply into LuRTSPDeviceFileModel objects. Every request
 * blocks the calling thread until the reply arrives.
 */
package com.cytavex.roadcontrol.DataCenter.MstarCenter;

import android.content.Context;

import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPDeviceFileModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPSDInfoModel;
import com.cytavex.roadcontrol.Tools.LuLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static, so the class is used without an instance.
 */
public class LuMstarDataCenter {
    private static final String TAG = "LuMstarDataCenter";

    /**
     * Serves both as the count asked for in each file-list request and as the page size at or
     * above which loadFileList asks for another page.
     */
    public static final int g_mstar_max_page_file_count = 50;

    /**
     * 查询设备的版本
     *
     * @return 出错返回null，成功返回设备版本字符串
     */
    public static String getDeviceVersion() {
        String value;
        String action;

        // The same query is spelled differently depending on the device flag, and the reply is
        // read back under that exact property name.
        if (LuRTSPDataCenter.g_is430Device) {
            value = "Camera.Menu.FWversion";
            action = "get";
        } else {
            value = "Camera.menu.FWVersion";
            action = "get";
        }

        Map<String, String> result = serverRequest(action, value, null);
        // The version is stored in the reply under the property name itself, so result.get(value)
        // uses the same spelling chosen above.
        if (result != null && result.get("result").equals("ok")) {
            return result.get(value);
        }

        return null;
    }

    /**
     * 向设备发送连接指令
     *
     * @param startConnect 是否开始连接
     * @return 总是返回0
     */
    public static int sendConnectDevice(boolean startConnect) {
        // The device's reply is ignored, so the caller gets 0 whether or not the device accepted
        // the command.
        Map<String, String> result = serverRequest("set", "Camera.Menu.APPConnection", startConnect ? "enter" : "exit");
        return 0;
    }

    /**
     * 同步系统时间
     *
     * @param date 时间
     * @return 总是返回0
     */
    public static int syncSystemTime(GregorianCalendar date) {
        // Calendar.MONTH is zero-based, hence the +1. The six fields are zero-padded and joined
        // with "$", so 9:05:07 on the third day of the first month ends in $01$03$09$05$07.
        Map<String, String> result = serverRequest("set", "TimeSettings"
                , String.format(Locale.ENGLISH, "%04d$%02d$%02d$%02d$%02d$%02d"
                        , date.get(Calendar.YEAR)
                        , date.get(Calendar.MONTH) + 1
                        , date.get(Calendar.DAY_OF_MONTH)
                        , date.get(Calendar.HOUR_OF_DAY)
                        , date.get(Calendar.MINUTE)
                        , date.get(Calendar.SECOND)));
        return 0;
    }

    /**
     * 发送心跳
     *
     * @return 出错返回的-1，成功返回0
     */
    public static int sendHeartBeat() {
        String value = "streamstatus";
        // The heartbeat property is "StreamStatus" on the flagged device and lower-case
        // "streamstatus" otherwise.
        if (LuRTSPDataCenter.g_is430Device) {
            value = "StreamStatus";
        }
        Map<String, String> result = serverRequest("set", value, "ON");
        if (result != null && result.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }


    /**
     * 获取设备当前的配置状态
     */
    public static Map<String, String> getDeviceCurrentStatus() {
        // The wildcard property asks for every menu setting at once, and each one comes back as
        // its own key=value line.
        Map<String, String> result = serverRequest("get", "Camera.Menu.*", null);

        Map<String, String> results = null;
        if (result != null && result.get("result").equals("ok")) {
            // Dropping the "result" marker leaves only the device settings in the returned map,
            // and callers get null when the request fails.
            result.remove("result");
            results = result;
        }
        return results;
    }

    /**
     * 加载SD卡信息
     */
    public static LuRTSPSDInfoModel loadSDInfo(Context context) {
        // Starts as no card, so a failed request or any state other than "ON" reports no card.
        int cardState = LuRTSPSDInfoModel.LuSDCardState_nocard;
        Map<String, String> result = serverRequest("get", "Camera.Menu.SDInfo", null);
        if (result != null && result.get("result").equals("ok")) {
            String state = result.get("Camera.Menu.SDInfo");
            if (state.equals("ON")) {
                cardState = LuRTSPSDInfoModel.LuSDCardState_normal;
            }
        }

        String lifeTimeTotal = null;
        String remainLifeTime = null;
        if (cardState == LuRTSPSDInfoModel.LuSDCardState_normal) {
            //存在
            Map<String, String> resultCard = serverRequest("get", "Camera.Menu.CardInfo.*", null);
            if (resultCard != null && resultCard.get("result").equals("ok")) {
                lifeTimeTotal = resultCard.get("Camera.Menu.CardInfo.LifeTimeTotal");
                remainLifeTime = resultCard.get("Camera.Menu.CardInfo.RemainLifeTime");
            }
        }

        LuRTSPSDInfoModel sdInfo = new LuRTSPSDInfoModel();
        sdInfo.initWithCardState(context, cardState, lifeTimeTotal, remainLifeTime);

        return sdInfo;
    }

    /**
     * Switches the device into or out of setting mode; the reply is not checked.
     */
    public static void enterSettingMode(boolean in) {
        serverRequest("set", "Setting", in ? "enter" : "exit");
    }

    /**
     * Switches the device into or out of playback mode; the reply is not checked.
     */
    public static void enterPlaybackMode(boolean in) {
        serverRequest("set", "Playback", in ? "enter" : "exit");
    }

    /**
     * 设置参数值
     *
     * @return 0成功，非0错误
     */
    public static int setValue(String value, String key) {
        // Maps the full menu keys, as they appear in getDeviceCurrentStatus, to the shorter
        // property names the set action takes. For example, "Camera.Menu.PlaybackVolume" is sent
        // as "Volume". A key not in the map is sent unchanged.
        Map<String, String> keyMapper = new HashMap<>();
        keyMapper.put("Camera.Menu.VideoRes", LuRTSPDataCenter.g_is430Device ? "Videores" : "VideoRes");
        keyMapper.put("Camera.Menu.VideoClipTime", "VideoClipTime");
        keyMapper.put("Camera.Menu.GSensorSensitivity", "GSensorSensitivity");
        keyMapper.put("Camera.Menu.PlaybackVolume", "Volume");
        keyMapper.put("Camera.Menu.RecStamp", "RecStamp");

        String realKey = key;
        if (keyMapper.containsKey(key)) {
            realKey = keyMapper.get(key);
        }

        Map<String, String> result = serverRequest("set", realKey, value);
        if (result != null && result.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /**
     * 格式化SD卡
     *
     * @return 0成功，其他为错误
     */
    public static int formateSDCard() {
        // Formatting is given a 6-second connect timeout instead of the default 3.
        Map<String, String> result = serverRequest("set", "SD0", "format", 6);
        if (result != null && result.get("result").equals("ok")) {
            return 0;
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 重置设备
     *
     * @return 0成功，其他为错误
     */
    public static int resetDevice() {
        // The same string is sent as both property and value.
        Map<String, String> result = serverRequest("set", "FactoryReset", "FactoryReset");
        if (result != null && result.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }


    /**
     * 查询设备的文件列表
     */
    public static List<LuRTSPDeviceFileModel> loadFileList(Context context) {
        List<LuRTSPDeviceFileModel> totalList = new ArrayList<>();

        // The folder names go into the request's action field and the two kinds go into its
        // property field. That makes four listings in order: Normal dir, Normal reardir, Event
        // dir, then Event reardir.
        List<String> normalTypes = Arrays.asList(new String[]{"dir", "reardir"});
        List<String> eventTypes = Arrays.asList(new String[]{"Normal", "Event"});

        for (String eventType : eventTypes) {
            for (String normalType : normalTypes) {
                List<LuRTSPDeviceFileModel> curFileList = new ArrayList<>();
                int count = 0;
                // Pages through each folder: the next offset is the number already collected, and
                // a full page of 50 means more may follow. A failed request ends the folder with
                // the pages read so far.
                do {
                    List<LuRTSPDeviceFileModel> partialFileList = deviceFilesRequest(context, normalType, eventType, curFileList.size(), g_mstar_max_page_file_count);
                    if (partialFileList != null) {
                        curFileList.addAll(partialFileList);
                        count = partialFileList.size();
                    } else {
                        count = 0;
                    }
                } while (count >= g_mstar_max_page_file_count);

                // Empty folders add nothing. The sort below then merges all four folders by the
                // model's natural ordering.
                if (curFileList.size() > 0) {
                    totalList.addAll(curFileList);
                }
            }
        }

        Collections.sort(totalList);

        return totalList;
    }

    /**
     * 删除一个设备文件
     *
     * @return 0成功，-1错误
     */
    public static int deleteOneFile(LuRTSPDeviceFileModel file) {
        // Every "/" in the device path becomes "$" before it is sent as the property, so "/a/b.TS"
        // is sent as "$a$b.TS".
        Map<String, String> deleteFileResult = serverRequest("del", file.devicePath.replace("/", "$"), null);
        if (deleteFileResult != null && deleteFileResult.get("result").equals("ok")) {
            return 0;
        }
        return -1;
    }

    /**
     * 获取播放地址
     *
     * @return 返回rtsp的播放地址
     */
    public static String getPlayAddress() {
        String action = "get";
        String value = "Camera.Preview.RTSP.av";
        Map<String, String> result = serverRequest(action, value, null);
        if (result != null && result.get("result").equals("ok")) {
            String resultValue = result.get(value);
            // If the reply has no value for the property, stream type 4 is used.
            int type = 4;
            if (resultValue == null) {
                type = 4;
            } else {
                type = Integer.valueOf(resultValue);
            }

            // Types 1 to 4 each pick a stream path under liveRTSP. Any other number, or a failed
            // request, falls through to the av4 path below.
            if (type == 1) {
                return "rtsp://" + LuRTSPDataCenter.g_mstarIPAddress + "/liveRTSP/av1";
            } else if (type == 2) {
                return "rtsp://" + LuRTSPDataCenter.g_mstarIPAddress + "/liveRTSP/v1";
            } else if (type == 3) {
                return "rtsp://" + LuRTSPDataCenter.g_mstarIPAddress + "/liveRTSP/av2";
            } else if (type == 4) {
                return "rtsp://" + LuRTSPDataCenter.g_mstarIPAddress + "/liveRTSP/av4";
            }
        }

        return "rtsp://" + LuRTSPDataCenter.g_mstarIPAddress + "/liveRTSP/av4";
    }


    /**
     * 给服务器发送http请求
     */
    public static Map<String, String> serverRequest(String action, String property, String value) {
        // Uses a 3-second connect timeout for ordinary commands.
        return serverRequest(action, property, value, 3);
    }

    public static Map<String, String> serverRequest(String action, String property, String value, int timeoutInSeconds) {
        // Each non-null part is appended as name=value& and the trailing & is cut off. So ("get",
        // "Camera.Menu.SDInfo", null) becomes
        // ...Config.cgi?action=get&property=Camera.Menu.SDInfo.
        String addressFormat = "http://" + LuRTSPDataCenter.g_mstarIPAddress + "/cgi-bin/Config.cgi?";
        if (action != null) {
            addressFormat += String.format(Locale.ENGLISH, "action=%s&", action);
        }
        if (property != null) {
            addressFormat += String.format(Locale.ENGLISH, "property=%s&", property);
        }
        if (value != null) {
            addressFormat += String.format(Locale.ENGLISH, "value=%s&", value);
        }

        if (addressFormat.endsWith("&")) {
            addressFormat = addressFormat.substring(0, addressFormat.length() - 1);
        }

        try {
            Request request = new Request.Builder()
                    .url(addressFormat)
                    .get()
                    .build();

            LuLog.d(TAG, "will send request to url " + request.url());

            // A new client is built for each request. Only the connect timeout is set here, so
            // reading the reply uses OkHttp's default timeouts.
            OkHttpClient clientCopy = (new OkHttpClient()).newBuilder()
                    .connectTimeout(timeoutInSeconds, TimeUnit.SECONDS).build();
            Call call = clientCopy.newCall(request);

            // The body is parsed whatever the HTTP status. Only an IOException makes this method
            // return null directly; otherwise null comes from buildResultDictionary finding no
            // usable line.
            Response resp = call.execute();
            String result = resp.body().string();

            LuLog.d(TAG, "=====result: " + result);
            if (result != null) {
                return buildResultDictionary(result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<LuRTSPDeviceFileModel> deviceFilesRequest(Context context, String action, String property, int from, int count) {
        // from is the number of files already collected and count is the page size. format=all and
        // backward=backward are always sent.
        String addressFormat = String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&format=all&count=%d&from=%d&backward=backward"
                , LuRTSPDataCenter.g_mstarIPAddress, action, property, count, from);
        try {
            Request request = new Request.Builder()
                    .url(addressFormat)
                    .get()
                    .build();

            LuLog.d(TAG, "will send request to url " + request.url());

            OkHttpClient clientCopy = (new OkHttpClient()).newBuilder()
                    .connectTimeout(5, TimeUnit.SECONDS).build();
            Call call = clientCopy.newCall(request);

            Response resp = call.execute();
            String result = resp.body().string();

            LuLog.d(TAG, "result: " + result);
            if (result != null) {
                // Only the property "Event" marks the parsed files as event files.
                return parseMSTARDeviceFilesXML(context, result, property.equals("Event"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 构建加载到字典
     */
    private static Map<String, String> buildResultDictionary(String resultString) {
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();

        // Carriage returns are removed so that CRLF replies split on "\n" into clean lines.
        resultString = resultString.replace("\r", "");

        String[] components = resultString.split("\n");

        if (components == null) {
            LuLog.i(TAG, "buildResultDictionary is null");
            return null;
        }

        for (String component : components) {
            // A line counts only if splitting on "=" gives exactly two parts. So "a=b=c" is
            // dropped, and "key=" is dropped too, because split discards trailing empty strings
            // and leaves one part. A bare "OK" line becomes the result=ok entry.
            String[] keyValues = component.split("=");
            if (keyValues.length != 2) {
                if (component.equals("OK")) {
                    keys.add("result");
                    values.add("ok");
                }
            } else {
                keys.add(keyValues[0]);
                values.add(keyValues[1]);
            }
        }

        // Returns null when no line was recognised, so callers treat an empty or unparseable reply
        // the same as a failed request.
        if (keys.size() == 0) {
            return null;
        }

        // If a key appears twice, the later line's value wins.
        Map<String, String> resultDict = new HashMap<>();
        int size = keys.size();
        for (int i = 0; i < size; i++) {
            resultDict.put(keys.get(i), values.get(i));
        }

        LuLog.i(TAG, "buildResultDictionary is " + resultDict);
        return resultDict;
    }


    public static ArrayList<LuRTSPDeviceFileModel> parseMSTARDeviceFilesXML(Context context, String xml, boolean isEvent) {
        ArrayList<LuRTSPDeviceFileModel> fileList = new ArrayList<LuRTSPDeviceFileModel>();

        try {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();

            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml.getBytes()),"UTF-8");

            int eventType = parser.getEventType();

            // These values carry over from one file element to the next and change only when
            // another name, size or time tag is read.
            String fpath = null;
            String fsize = null;
            String timeTag = null;
            // The attribute is fixed for the whole reply: "33" when the list was requested as
            // Event, "32" otherwise.
            String fattribute = isEvent ? "33" : "32";

            while (eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String tagName = parser.getName();
                        LuLog.d(TAG, "START_TAG name: " + tagName);
                        if (tagName.equals("name")) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the next call to next() moves past this element.
                            fpath = parser.nextText();
                        } else if (tagName.equals("size")) {
                            fsize = parser.nextText();
                        }
                        else if(tagName.equals("time")){
                            timeTag = parser.nextText();
                        }

                        if (fpath != null) {
                            fpath.contains("20220607-062806.TS");
                        }

                        break;
                    }

                    case XmlPullParser.END_TAG: {
                        String tagName = parser.getName();
                        LuLog.d(TAG, "END_TAG name: " + tagName);
                        // Each closing file tag adds one model built from the values collected so
                        // far.
                        if (tagName.equals("file")) {

                            LuLog.d(TAG, String.format(Locale.ENGLISH,"fpath = %s, size = %s, time = %s, attr = %s", fpath, fsize, timeTag, fattribute));

                            //ok, 结束了
                            LuRTSPDeviceFileModel fileModel = new LuRTSPDeviceFileModel(context, fpath, fsize, timeTag, fattribute);
                            fileList.add(fileModel);
                        }

                        break;
                    }
                }

                // Advancing at the loop's end means START_DOCUMENT and any other event types are
                // simply skipped.
                eventType = parser.next();
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        return fileList;
    }

}
