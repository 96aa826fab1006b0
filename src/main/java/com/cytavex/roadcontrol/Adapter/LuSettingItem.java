/*
 * Describes one settings row: its celltype selects the row layout in LuSettingAdapter, cellid
 * names it, and bHasBottomLine is a per-row flag that defaults to false.
 */
package com.cytavex.roadcontrol.Adapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LuSettingItem {
    public int          celltype =LuSettingItemType_general;
    public String       cellid  =null;
    // 自定义注解class
    @Retention(RetentionPolicy.CLASS)
    public @interface LuSettingItemType {};
    // 业务类型
    public static final int LuSettingItemType_general = 0;
    /**
     * The type values index the adapter's layouts and must stay below LuSettingItemType_max.
     */
    public static final int LuSettingItemType_switch   = 1;
    public static final int LuSettingItemType_checker   = 2;
    public static final int LuSettingItemType_sheet   = 3;
    public static final int LuSettingItemType_files   = 4;
    /**
     * This is the count of types, returned as the adapter's view type count, not a valid type.
     */
    public static final int LuSettingItemType_max    = 5;

    public boolean bHasBottomLine=false;

    /**
     * The annotation only marks the parameter and restricts no values.
     */
    public LuSettingItem(@LuSettingItem.LuSettingItemType int type, String id) {
        cellid=id;
        celltype = type;
        bHasBottomLine=false;
    }
    public LuSettingItem(@LuSettingItem.LuSettingItemType int type, String id, boolean bBottom) {
        cellid=id;
        celltype = type;
        bHasBottomLine=bBottom;
    }
}
