/*
 * Holds the camera's Wi-Fi settings, read from one of two key/value map formats; a null map leaves
 * every field as it was.
 */
package com.cytavex.roadcontrol.DataCenter.Models;

import com.cytavex.roadcontrol.DataCenter.LuBasicObject;

import java.util.Map;

public class LuRTSPWiFiInfoModel extends LuBasicObject {
    public boolean opened;
    public int secretmode, wifichannel, links;
    public String ssid, password;

    public void initWithHisiInfo(Map<String, String> obj) {
        if (obj != null) {
            // Wi-Fi counts as open only when "enablewifi" is exactly "1". The three integer fields
            // are parsed with Integer.valueOf, which throws on non-numeric text.
            opened = obj.get("enablewifi").equals("1");
            ssid = obj.get("wifissid");
            password = obj.get("wifikey");
            secretmode = Integer.valueOf(obj.get("secretmode"));
            wifichannel = Integer.valueOf(obj.get("wifichannel"));
            links = Integer.valueOf(obj.get("links"));
        }
    }

    public void initWithNVTInfo(Map<String, String> obj) {
        if (obj != null) {
            // This format carries no enable flag, so opened is set to true; the integer fields
            // keep their earlier values.
            opened = true;
            ssid = obj.get("SSID");
            password = obj.get("PASSPHRASE");
        }
    }
}
