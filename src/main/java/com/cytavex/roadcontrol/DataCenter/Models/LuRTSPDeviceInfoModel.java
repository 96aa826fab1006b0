/*
 * Holds the device's identity strings, either taken from a key/value map or derived from a
 * firmware version string. In the second case it also builds a short two-part firmware version.
 */
package com.cytavex.roadcontrol.DataCenter.Models;

import com.cytavex.roadcontrol.DataCenter.LuBasicObject;
import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;

import java.util.Map;

public class LuRTSPDeviceInfoModel extends LuBasicObject {
    // type, model, chip, hardware, sensor, system, firmware.
    public String type;
    public String model;

    public String chip;
    public String hardware;
    public String sensor;
    public String system;

    public String firmwareVersion;

    public String simpleFirmwareVersion;

    /**
     * Only model, type and firmwareVersion (from "softversion") are read; simpleFirmwareVersion
     * stays an empty string, and a null map leaves everything else null.
     */
    public LuRTSPDeviceInfoModel(Map<String, String> deviceInfo) {
        this.simpleFirmwareVersion = "";
            if (deviceInfo != null) {
                this.model = deviceInfo.get("model");
                this.type = deviceInfo.get("type");
                this.firmwareVersion = deviceInfo.get("softversion");
            }
    }

    // apiMode 1 splits the version on "_", apiMode 3 on ".".
    public LuRTSPDeviceInfoModel(String firmwareVersion, int apiMode)
    {

        // The short version starts as the full string and stays that way when there are fewer than
        // two parts or the mode is neither listed type. For example, "V1_2_3" in nvt mode gives
        // "V1.2".
        this.firmwareVersion = firmwareVersion;
        this.simpleFirmwareVersion = firmwareVersion;
        if (apiMode == LuRTSPDataCenter.LuDeviceType_nvt)
        {
            String[] firmwareArray = firmwareVersion.split("_");

            if (firmwareArray.length >= 2)
            {
                simpleFirmwareVersion = firmwareArray[0] + "." + firmwareArray[1];
            }
        }
        else if (apiMode == LuRTSPDataCenter.LuDeviceType_mstar)
        {
            // split takes a regular expression, so the dot is escaped; "1.2.3" gives "1.2".
            String[] firmwareArray = firmwareVersion.split("\\.");
            if (firmwareArray.length >= 2)
            {
                simpleFirmwareVersion = firmwareArray[0] + "." + firmwareArray[1];
            }
        }
    }





}
