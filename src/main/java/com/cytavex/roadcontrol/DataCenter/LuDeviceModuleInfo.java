/*
 * Maps a numeric device module id to a display name, an icon resource name and the firmware
 * version prefix used to recognise that device. The constructor picks the prefix set by comparing
 * LuUtils.g_current_oem with g_oem_canyon; names and icon names are the same in both branches.
 * isValidDevice then checks a version string reported by a device against the prefix.
 * isMstarDevice groups modules by id alone.
 */
package com.cytavex.roadcontrol.DataCenter;

import com.cytavex.roadcontrol.Tools.LuLog;
import com.cytavex.roadcontrol.Tools.LuUtils;

public class LuDeviceModuleInfo extends LuBasicObject{
    /**
     * One of the LuDeviceModule_ constants below, stored as given even if it matches none of them.
     */
    public int     module;
    public String  name;
    public String  iconName;
    /**
     * Set by the constructor; package-private so code in this package can read it.
     */
    String         versionPrefix;
    /**
     * An optional second accepted prefix; isValidDevice checks it only when it is non-null.
     */
    String         versionPrefix2;

    // Module ids, ordered from the smallest model to the largest.
    public static final int LuDeviceModule_430 = 0;
    public static final int LuDeviceModule_440 = 1;
    public static final int LuDeviceModule_460 = 2;
    public static final int LuDeviceModule_470 = 3;
    public static final int LuDeviceModule_480 = 4;
    public static final int LuDeviceModule_490 = 5;

    /**
     * An id outside 0 to 5 matches no case, because neither switch has a default, so name,
     * iconName and versionPrefix stay null.
     */
    public LuDeviceModuleInfo(int _module) {
        module = _module;
        // Only the version prefixes differ between the two OEM branches. For example, module 1
        // gets "10GPS_" here and "440GPS_" in the else branch.
        if (LuUtils.g_current_oem == LuUtils.g_oem_canyon){
            switch ((module)) {
                case LuDeviceModule_440:
                    name = "RoadRunner 440GPS";
                    iconName = "dev_logo_440";
                    versionPrefix = "10GPS_";
                    break;
                case LuDeviceModule_430:
                    name = "RoadRunner 430W";
                    iconName = "dev_logo_430";
                    versionPrefix = "CDVR-10_";
                    break;
                case LuDeviceModule_470:
                    name = "RoadRunner 470GPS";
                    iconName = "dev_logo_470";
                    versionPrefix = "25GPS_";
                    break;
                case LuDeviceModule_460:
                    name = "RoadRunner 460W";
                    iconName = "dev_logo_460";
                    versionPrefix = "CDVR-25_";
                    break;
                case LuDeviceModule_480:
                    name = "RoadRunner 480W";
                    iconName = "dev_logo_480";
                    versionPrefix = "CDVR-40_";
                    break;
                case LuDeviceModule_490:
                    name = "RoadRunner 490GPS";
                    iconName = "dev_logo_490";
                    versionPrefix = "40GPS_";
                    break;
            }
        }else {
            switch (module) {
                case LuDeviceModule_440:
                    name = "RoadRunner 440GPS";
                    iconName = "dev_logo_440";
                    versionPrefix = "440GPS_";
                    break;
                case LuDeviceModule_430:
                    name = "RoadRunner 430W";
                    iconName = "dev_logo_430";
                    versionPrefix = "PCDVRR430W";
                    break;
                case LuDeviceModule_470:
                    name = "RoadRunner 470GPS";
                    iconName = "dev_logo_470";
                    versionPrefix = "470GPS_";
                    break;
                case LuDeviceModule_460:
                    name = "RoadRunner 460W";
                    iconName = "dev_logo_460";
                    versionPrefix = "PCDVRR460W";
                    break;
                case LuDeviceModule_480:
                    name = "RoadRunner 480W";
                    iconName = "dev_logo_480";
                    versionPrefix = "PCDVRR480W";
                    break;
                case LuDeviceModule_490:
                    name = "RoadRunner 490GPS";
                    iconName = "dev_logo_490";
                    versionPrefix = "490GPS_";
                    break;
            }
        }

    }

    public boolean isMstarDevice() {
        // True only for modules 0, 2 and 4; the other three ids give false.
        return module == LuDeviceModule_430 || module == LuDeviceModule_460 || module == LuDeviceModule_480;
    }

    /**
     * version must be non-null. For an id that set no prefix, startsWith(null) throws
     * NullPointerException.
     */
    public boolean isValidDevice(String version) {
        LuLog.d(TAG, "version:" + version + " and prefix:" + versionPrefix + " and prefix222: " + (versionPrefix2==null?"":versionPrefix2));
        // Prefix match only: in the else branch, module 1 accepts "440GPS_V1" but rejects
        // "V1_440GPS_".
        if (version.startsWith(versionPrefix)) return true;
        // Checked only when the primary prefix fails; a null second prefix is skipped, not treated
        // as a match.
        if (versionPrefix2 != null && version.startsWith(versionPrefix2)) return true;
        return false;
    }
}
