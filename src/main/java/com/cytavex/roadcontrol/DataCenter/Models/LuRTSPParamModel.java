/*
 * Models one device setting as parallel lists: raw values sent to the device, the device's own
 * description of each value, and a display string for each, plus a current index into them. The
 * comma-string constructor splits one device string and uses the same tokens as values and
 * descriptions. The list constructor first maps a setting name to an identifier through
 * identifyDict, then takes values and descriptions from separate lists and marks two-option ON/OFF
 * or 1/0 settings as switches. Both constructors turn descriptions into display strings through
 * localizableDict; a token it does not know is shown as received. The getters turn curIndex into a
 * value or display string, falling back to the first entry or an empty string.
 */
package com.cytavex.roadcontrol.DataCenter.Models;

import android.content.Context;

import com.cytavex.roadcontrol.DataCenter.LuBasicObject;
import com.cytavex.roadcontrol.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LuRTSPParamModel extends LuBasicObject {
    public int cmd;
    public String name;
    private String curValue;
    public int curIndex = 0;
    public String nameDescrib;
    public boolean isSwitch;
    public List<String> paramDevDescribArr= new ArrayList<>();
    public List<String> paramLocalDescribArr= new ArrayList<>();
    public List<String> paramValueArr= new ArrayList<>();

    /**
     * 设备值双向解析
     *
     * @param commandValue （设备通信）多值字符串, 以','分隔
     */
    public LuRTSPParamModel(Context context, String commandValue, String name) {
        super();
        Map<String, String> localMap = localizableDict(context);
        // split drops trailing empty tokens, so "ON,OFF," gives two entries, while an empty
        // commandValue still gives one entry, the empty string.
        String[] commandValueArr = commandValue.split(",");
        paramLocalDescribArr.clear();
        for (int i = 0; i < commandValueArr.length; i++) {
            String valueStr = commandValueArr[i];
            String localValueStr = localMap.get(valueStr);
            // For MEDIAMODE the looked-up display text is discarded and the raw token is shown, so
            // "1" stays "1" instead of becoming the localized "on" string.
            if (name.equals("MEDIAMODE")) {
                localValueStr = valueStr;
            }
            if (localValueStr != null) {
                valueStr = localValueStr;
            }
            paramLocalDescribArr.add(valueStr);
        }

        // Both lists are fixed-size views of the same split array, so adding or removing entries
        // on them throws UnsupportedOperationException. This constructor leaves cmd at 0,
        // nameDescrib null and isSwitch false, and stores name without passing it through
        // identifyDict.
        paramDevDescribArr = Arrays.asList(commandValueArr);
        paramValueArr = Arrays.asList(commandValueArr);
        curIndex = 0;
        this.name = name;
    }

    public LuRTSPParamModel(Context context, String cmd, String name, List<String> values, List<String> describs) {
        super();

        try {
            // A null or non-numeric cmd makes Integer.valueOf throw; the exception is caught and
            // cmd keeps its default of 0.
            this.cmd = Integer.valueOf(cmd);
        } catch (Exception e) {

        }
        // Known display names become identifiers, e.g. "Resolution" becomes "MOVIE_SIZE"; any
        // other name is kept unchanged. The name lookup below uses the converted name.
        Map<String, String> identifyMap = identifyDict();
        if (identifyMap.containsKey(name)) {
            this.name = identifyMap.get(name);
        } else {
            this.name = name;
        }
        Map<String, String> nameLocalDic = nameLocalizableDict(context);
        if (nameLocalDic.containsKey(this.name)) {
            this.nameDescrib = nameLocalDic.get(this.name);
        } else {
            this.nameDescrib = this.name;
        }
        // Copies are taken so later edits to the caller's lists do not change this model. The
        // display list is built from describs, so index i lines up across all three lists only
        // when values and describs have the same length.
        this.paramValueArr = new ArrayList<>(values);
        this.paramDevDescribArr = new ArrayList<>(describs);

        // Only exactly two options qualify: ["ON","OFF"] or ["0","1"] give true,
        // ["ON","OFF","AUTO"] fails the size check, and ["1","ON"] has neither full pair, so it
        // gives false.
        isSwitch = (describs.size() == 2) && ((describs.contains("ON") && describs.contains("OFF")) || (describs.contains("1") && describs.contains("0")));
        Map<String, String> localMap = localizableDict(context);
        paramLocalDescribArr.clear();
        for (int i = 0; i < describs.size(); i++) {
            String valueLocalStr = localMap.get(describs.get(i));
            if (valueLocalStr == null) {
                valueLocalStr = describs.get(i);
            }
            paramLocalDescribArr.add(valueLocalStr);
        }
    }

    /**
     * Returns the first position of value. A null or unknown value also returns 0, so callers
     * cannot tell it apart from a real match at index 0.
     */
    public int indexForValue(String value) {
        if (value != null && paramValueArr.contains(value)) {
            return paramValueArr.indexOf(value);
        }
        return 0;
    }

    /**
     * An out-of-range index falls back to the first value, e.g. index 5 on ["A","B"] returns "A";
     * an empty list returns "".
     */
    public String valueForIndex(int index) {
        if (index >= 0 && index < paramValueArr.size()) {
            return paramValueArr.get(index);
        }
        if (paramValueArr.size() > 0) {
            return paramValueArr.get(0);
        }
        return "";
    }

    /**
     * Same fallback as valueForIndex, applied to the display strings.
     */
    public String localValueForIndex(int index) {
        if (index >= 0 && index < paramLocalDescribArr.size()) {
            return paramLocalDescribArr.get(index);
        }

        if (paramLocalDescribArr.size() > 0) {
            return paramLocalDescribArr.get(0);
        }
        return "";
    }

    private Map<String, String> g_identifyMap = null;

    /**
     * Built on first call and cached in this instance only. Each instance builds its own copy.
     */
    private Map<String, String> identifyDict() {
        if (g_identifyMap == null) {
            g_identifyMap = new HashMap<>();

            g_identifyMap.put("WDR", "MOVIE_WDR");
            g_identifyMap.put("Photo Size", "PHOTO_SIZE");
            g_identifyMap.put("Resolution", "MOVIE_SIZE");
            g_identifyMap.put("Looprecording", "MOVIE_CYCLIC_REC");
            g_identifyMap.put("Exposure", "EV");
            g_identifyMap.put("Motion Detection", "MOVIE_MOTION_DET");
            g_identifyMap.put("Record Audio", "MOVIE_AUDIO");
            g_identifyMap.put("Date Stamp", "MOVIE_DATEIMPRINT");
            g_identifyMap.put("Gsensor", "GSENSOR");
            g_identifyMap.put("Language", "LANGUAGE");

            g_identifyMap.put("TV Mode", "TV_MODE");
            g_identifyMap.put("Frequency", "FREQUENCY");

            g_identifyMap.put("Parking Monitor", "PARK_GUARD");
            g_identifyMap.put("Parking Record", "Parking Record");

        }
        return g_identifyMap;
    }

    private Map<String, String> g_localizableDict = null;

    /**
     * Built on first call per instance with the Context given then; later calls reuse the map and
     * ignore their Context argument. Keys are the exact device tokens, so matching is case- and
     * space-sensitive.
     */
    private Map<String, String> localizableDict(Context context) {
        if (g_localizableDict == null) {
            g_localizableDict = new HashMap<>();

            g_localizableDict.put("ON", context.getString(R.string.cytavex_setting_on));
            g_localizableDict.put("1", context.getString(R.string.cytavex_setting_on));
            g_localizableDict.put("Open", context.getString(R.string.cytavex_setting_on));
            g_localizableDict.put("OFF", context.getString(R.string.cytavex_setting_off));
            g_localizableDict.put("0", context.getString(R.string.cytavex_setting_off));
            g_localizableDict.put("Close", context.getString(R.string.cytavex_setting_off));
            g_localizableDict.put("MUTE", context.getString(R.string.cytavex_setting_off));

            g_localizableDict.put("LOW", context.getString(R.string.cytavex_setting_low));
            g_localizableDict.put("MIDDLE", context.getString(R.string.cytavex_setting_medium));
            g_localizableDict.put("MED", context.getString(R.string.cytavex_setting_medium));
            g_localizableDict.put("HIGH", context.getString(R.string.cytavex_setting_high));

            // One minute uses the singular unit. In the loop, 2 to 4 minutes use
            // cytavex_setting_minutes and 5 to 60 use cytavex_setting_minutes2, e.g. "3MIN"
            // becomes "3 " plus the first string and "10MIN" becomes "10 " plus the second.
            g_localizableDict.put("1MIN", String.format(Locale.ENGLISH, "1 %s", context.getString(R.string.cytavex_setting_minute)));
            for (int i = 2; i <= 60; i++) {
                String key = String.format(Locale.ENGLISH, "%dMIN", i);
                String value = String.format(Locale.ENGLISH, "%d %s", i, i >= 5 ? context.getString(R.string.cytavex_setting_minutes2) : context.getString(R.string.cytavex_setting_minutes));
                g_localizableDict.put(key, value);
            }

            g_localizableDict.put("1SEC", String.format(Locale.ENGLISH, "1 %s", context.getString(R.string.cytavex_setting_second)));
            for (int i = 2; i <= 90; i++) {
                String key = String.format(Locale.ENGLISH, "%dSEC", i);
                String value = String.format(Locale.ENGLISH, "%d %s", i, context.getString(R.string.cytavex_setting_seconds));
                g_localizableDict.put(key, value);
            }

            // The loop below covers only multiples of ten from 0 to 180 km, so 5, 15 and 25 are
            // added on their own.
            g_localizableDict.put("5KM", "5 " + context.getString(R.string.cytavex_unit_km));
            g_localizableDict.put("15KM", "15 " + context.getString(R.string.cytavex_unit_km));
            g_localizableDict.put("25KM", "25 " + context.getString(R.string.cytavex_unit_km));
            for (int i = 0; i <= 18; i++) {
                String key = String.format(Locale.ENGLISH, "%dKM", i * 10);
                String value = String.format(Locale.ENGLISH, "%d %s", i * 10, context.getString(R.string.cytavex_unit_km));
                g_localizableDict.put(key, value);
            }

            // The same distances again, keyed with a space before the unit, because devices send
            // both "10KM" and "10 KM" forms.
            g_localizableDict.put("5 KM", "5 " + context.getString(R.string.cytavex_unit_km));
            g_localizableDict.put("15 KM", "15 " + context.getString(R.string.cytavex_unit_km));
            g_localizableDict.put("25 KM", "25 " + context.getString(R.string.cytavex_unit_km));
            for (int i = 0; i <= 18; i++) {
                String key = String.format(Locale.ENGLISH, "%d KM", i * 10);
                String value = String.format(Locale.ENGLISH, "%d %s", i * 10, context.getString(R.string.cytavex_unit_km));
                g_localizableDict.put(key, value);
            }

            // Speeds 0 to 20 and 60 to 160 km/h are covered; a token such as "40 KM/H" has no
            // entry and is shown raw.
            for (int i = 0; i <= 20; i++) {
                String key = String.format(Locale.ENGLISH, "%d KM/H", i);
                String value = String.format(Locale.ENGLISH, "%d %s", i, context.getString(R.string.cytavex_unit_km_h));
                g_localizableDict.put(key, value);
            }
            for (int i = 60; i <= 160; i++) {
                String key = String.format(Locale.ENGLISH, "%d KM/H", i);
                String value = String.format(Locale.ENGLISH, "%d %s", i, context.getString(R.string.cytavex_unit_km_h));
                g_localizableDict.put(key, value);
            }

            // Levels put the unit word first, e.g. "3LEVEL" and "3 LEVEL" both become the volume
            // unit string followed by " 3".
            g_localizableDict.put("1LEVEL", context.getString(R.string.cytavex_setting_volume_unit) + " 1");
            for (int i = 2; i <= 20; i++) {
                String key = String.format(Locale.ENGLISH, "%dLEVEL", i);
                String value = String.format(Locale.ENGLISH, "%s %d", context.getString(R.string.cytavex_setting_volume_unit), i);
                g_localizableDict.put(key, value);
            }

            g_localizableDict.put("1 LEVEL", context.getString(R.string.cytavex_setting_volume_unit) + " 1");
            for (int i = 2; i <= 20; i++) {
                String key = String.format(Locale.ENGLISH, "%d LEVEL", i);
                String value = String.format(Locale.ENGLISH, "%s %d", context.getString(R.string.cytavex_setting_volume_unit), i);
                g_localizableDict.put(key, value);
            }

            //电子眼模式
            g_localizableDict.put("RUS", context.getString(R.string.cytavex_setting_radar_mode_rus));
            g_localizableDict.put("MOS", context.getString(R.string.cytavex_setting_radar_mode_mos));
            g_localizableDict.put("KZ", context.getString(R.string.cytavex_setting_radar_mode_kz));

            //语音提示
            g_localizableDict.put("NoticeFull", context.getString(R.string.cytavex_setting_radar_voice_noticefull));
            g_localizableDict.put("NoticeShort", context.getString(R.string.cytavex_setting_radar_voice_noticeshort));
        }
        return g_localizableDict;
    }

    private Map<String, String> g_nameLocalizableDict = null;

    private Map<String, String> nameLocalizableDict(Context context) {
        if (g_nameLocalizableDict == null) {
            g_nameLocalizableDict = new HashMap<>();


        }
        return g_nameLocalizableDict;
    }


    /**
     * Reads through curIndex, not the stored curValue string.
     */
    public String getCurValue() {
        return valueForIndex(curIndex);
    }

    /**
     * curIndex moves only when value is one of paramValueArr; an unknown value is still stored in
     * curValue but leaves the index where it was.
     */
    public void setCurValue(String value) {
        if (value != null && paramValueArr.contains(value)) {
            curIndex = paramValueArr.indexOf(value);
        }
        curValue = value;
    }

    public String getCurDescrib() {
        return localValueForIndex(curIndex);
    }

    public boolean isOn() {
        // Reads the device description, not the display string, at curIndex with no bounds
        // fallback. curIndex must be inside paramDevDescribArr, or get throws
        // IndexOutOfBoundsException, e.g. on an empty list.
        String describ = paramDevDescribArr.get(curIndex);
        return describ.equals("ON") || describ.equals("1");
    }

    public static LuRTSPParamModel wifiIconLevelModel(Context context) {
        List<String> sizeValues = new ArrayList<>();
        List<String> sizeDescribs = new ArrayList<>();

        sizeValues.add("1");
        sizeDescribs.add("1");
        sizeValues.add("2");
        sizeDescribs.add("2");
        sizeValues.add("3");
        sizeDescribs.add("3");
        sizeValues.add("4");
        sizeDescribs.add("4");
        sizeValues.add("5");
        sizeDescribs.add("5");
        sizeValues.add("6");
        sizeDescribs.add("6");
        sizeValues.add("7");
        sizeDescribs.add("7");
        sizeValues.add("8");
        sizeDescribs.add("8");
        sizeValues.add("9");
        sizeDescribs.add("9");

        return null;
    }

    public static LuRTSPParamModel wifiAutoMuteModel() {
        return null;
    }

    public static LuRTSPParamModel wifiAutoHighwayModel() {
        return null;
    }

    public static LuRTSPParamModel wifiRadarSpeedLimitModel() {
        return null;
    }

    public static LuRTSPParamModel wifiOverSpeedTipModel() {
        return null;
    }

    public static LuRTSPParamModel wifiGPSSpeedLimitModel() {
        return null;
    }

    public static LuRTSPParamModel wifiOverSpeedModel() {
        return null;
    }

    public static LuRTSPParamModel wifiKbanInCityModel() {
        return null;
    }

    public static LuRTSPParamModel wifiCatRedLightModel() {
        return null;
    }

    public static LuRTSPParamModel wifiCatBusLineModel() {
        return null;
    }

    public static LuRTSPParamModel wifiCatCamera10Model() {
        return null;
    }

    public static LuRTSPParamModel wifiCatMobileCameraModel() {
        return null;
    }

    public static LuRTSPParamModel wifiOSLModel() {
        return null;
    }
}
