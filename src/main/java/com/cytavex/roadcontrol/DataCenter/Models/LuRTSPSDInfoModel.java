/*
 * Holds SD card state and capacity for display. It is filled by one of three init methods, from a
 * name/value map or from a state code with either byte counts or ready-made capacity strings. The
 * map and byte-count paths format total, used and free space as "<n>MB" text, a "used/total"
 * string and a used fraction from 0 to 1. States no card and error only set sdErrorDescribe and
 * leave the capacity fields as they were.
 */
package com.cytavex.roadcontrol.DataCenter.Models;

import android.content.Context;

import com.cytavex.roadcontrol.DataCenter.LuBasicObject;
import com.cytavex.roadcontrol.R;

import java.util.Locale;
import java.util.Map;

public class LuRTSPSDInfoModel extends LuBasicObject {
    public static final int LuSDCardState_nocard = 0;
    public static final int LuSDCardState_sderror = 1;
    public static final int LuSDCardState_sdfull = 2;
    public static final int LuSDCardState_normal = 3;

    public long totalSize;
    public long freeSize;
    public double usedPercent;
    public boolean hasSDCard;
    public int sdState;
    public String totalCapacity;
    public String usedCapacity;
    public String freeCapacity;
    public String usedDescribe;
    public String sdErrorDescribe;


    /**
     * The "sdstatus" code "0" means no card, "4" means error and "1" means present; any other code
     * leaves every field unchanged. Sizes here are formatted without scaling, e.g. total 30000 and
     * free 12000 give "18000MB/30000MB" and 0.6. A free size of 0 switches the state to full.
     */
    public void initWithHisiInfo(Context context, Map<String, String> obj) {
        if (obj != null) {
            String status = obj.get("sdstatus");
            if (status.equals("0")) {
                sdErrorDescribe = context.getString(R.string.cytavex_no_card_tip);
                sdState = LuRTSPSDInfoModel.LuSDCardState_nocard;
            } else if (status.equals("4")) {
                sdErrorDescribe = context.getString(R.string.cytavex_error_card_tip);
                sdState = LuRTSPSDInfoModel.LuSDCardState_sderror;
            } else if (status.equals("1")) {
                sdState = LuRTSPSDInfoModel.LuSDCardState_normal;
                totalSize = Long.valueOf(obj.get("sdtotalspace"));
                freeSize = Long.valueOf(obj.get("sdfreespace"));
                if (freeSize==0)
                {
                    sdErrorDescribe = context.getString(R.string.cytavex_full_card_tip);
                    sdState = LuRTSPSDInfoModel.LuSDCardState_sdfull;
                }
                long usedSize = totalSize - freeSize;

                totalCapacity = String.format(Locale.ENGLISH,"%dMB", totalSize);
                usedCapacity = String.format(Locale.ENGLISH,"%dMB", usedSize);
                freeCapacity = String.format(Locale.ENGLISH,"%dMB", freeSize);
                usedDescribe = String.format(Locale.ENGLISH,"%s/%s", usedCapacity, totalCapacity);
                // A zero total gives a fraction of 0, so the division never runs with a zero
                // divisor.
                usedPercent = (totalSize == 0) ? 0 : (double) usedSize / (double) totalSize;
            }
        } else {
            sdErrorDescribe = context.getString(R.string.cytavex_no_card_tip);
            sdState = LuRTSPSDInfoModel.LuSDCardState_nocard;
        }
    }

    /**
     * Byte counts are stored for every state and sdState takes state as given, even a value
     * outside the four constants. Full is not worked out from freeSize; the caller passes it in.
     */
    public void initWithCardState(Context context, int state, long totalSize, long freeSize) {
        this.totalSize = totalSize;
        this.freeSize = freeSize;
        sdState = state;
        if (state == LuRTSPSDInfoModel.LuSDCardState_nocard) {
            sdErrorDescribe = context.getString(R.string.cytavex_no_card_tip);
        } else if (state == LuRTSPSDInfoModel.LuSDCardState_sderror) {
            sdErrorDescribe = context.getString(R.string.cytavex_error_card_tip);
        } else if (state == LuRTSPSDInfoModel.LuSDCardState_normal || state == LuRTSPSDInfoModel.LuSDCardState_sdfull) {
            this.sdState = sdState;
            if (state == LuRTSPSDInfoModel.LuSDCardState_sdfull)
                sdErrorDescribe = context.getString(R.string.cytavex_full_card_tip);
            long usedSize = totalSize - freeSize;

            // Integer division by 1024*1024 truncates, e.g. 32,000,000,000 bytes becomes
            // "30517MB". usedPercent below uses exact bytes, not the truncated MB figures.
            totalCapacity = String.format(Locale.ENGLISH,"%dMB", this.totalSize / (1024 * 1024));
            usedCapacity = String.format(Locale.ENGLISH,"%dMB", usedSize / (1024 * 1024));
            freeCapacity = String.format(Locale.ENGLISH,"%dMB", this.freeSize / (1024 * 1024));
            usedDescribe = String.format(Locale.ENGLISH,"%s/%s", usedCapacity, totalCapacity);

            usedPercent = (this.totalSize == 0) ? 0 : (double) usedSize / (double) this.totalSize;
        }
    }

    /**
     * The capacity strings are stored verbatim; usedCapacity, usedDescribe, usedPercent and the
     * numeric sizes are not touched.
     */
    public void initWithCardState(Context context, int state, String totalCapacity, String freeCapacity) {
        sdState = state;
        if (state == LuRTSPSDInfoModel.LuSDCardState_nocard) {
            sdErrorDescribe = context.getString(R.string.cytavex_no_card_tip);
        } else if (state == LuRTSPSDInfoModel.LuSDCardState_sderror) {
            sdErrorDescribe = context.getString(R.string.cytavex_error_card_tip);
        } else if (state == LuRTSPSDInfoModel.LuSDCardState_normal || state == LuRTSPSDInfoModel.LuSDCardState_sdfull) {
            this.sdState = sdState;
            if (state == LuRTSPSDInfoModel.LuSDCardState_sdfull)
                sdErrorDescribe = context.getString(R.string.cytavex_full_card_tip);

            this.totalCapacity = totalCapacity;
            this.freeCapacity = freeCapacity;
        }
    }
}
