/*
 * Builds a battery snapshot either from key/value power info sent by the device or from a status
 * level. A status of 0 to 4 is a capacity band, where a higher number means less charge, and
 * status 5 means charging.
 */
package com.cytavex.roadcontrol.DataCenter.Models;

import com.cytavex.roadcontrol.DataCenter.LuBasicObject;

import java.util.Map;

public class LuRTSPBatteryModel extends LuBasicObject {
    public int capacity; // 0-100.
    public boolean power; // ac on or off.
    public boolean charge; // charging state.

    private int batteryImgStr;

    public int status; // 0-4 by capacity, 5 while charging.

    /**
     * Reads "capacity", "ac" and "charge" as integers, and any nonzero flag counts as true. A null
     * map leaves capacity 0, both flags false and status 0.
     */
    public LuRTSPBatteryModel(Map<String, String> powerInfo)
    {
        if (powerInfo != null)
        {
            this.capacity = Integer.valueOf(powerInfo.get("capacity"));
            this.power = Integer.valueOf(powerInfo.get("ac")) != 0;
            this.charge = Integer.valueOf(powerInfo.get("charge")) != 0;


            // Charging outranks capacity, so charging at 5% still gives status 5. Otherwise the
            // first band that fits wins, e.g. capacity 40 is above 30 but at most 50, which gives
            // status 2.
            if (this.isCharging()) {
                this.status = 5;
            } else if (capacity <= 10) {
                this.status = 4;
            } else if (capacity <= 30) {
                this.status = 3;
            } else if (capacity <= 50) {
                this.status = 2;
            } else if (capacity <= 75) {
                this.status = 1;
            } else {
                this.status = 0;
            }
        }
    }

    /**
     * Reverses the mapping by setting capacity to the top of each band, e.g. status 3 gives 30.
     * Status 5 sets both charge and power but leaves capacity at 0, as does any status outside 0
     * to 5.
     */
    public LuRTSPBatteryModel(int status)
    {
        this.status = status;
        this.charge = (status == 5);
        this.power = status == 5;

        if (status == 4)
        {
            this.capacity = 10;
        }
        else if (status == 3)
        {
            this.capacity = 30;
        }
        else if (status == 2)
        {
            this.capacity = 50;
        }
        else if (status == 1)
        {
            this.capacity = 75;
        }
        else if (status == 0)
        {
            this.capacity = 100;
        }

    }

    public boolean isCharging() {
        return this.charge;
    }

}
