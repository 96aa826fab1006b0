/*
 * Row data for BasicRecyclerViewAdapter: item type, an id string, an image resource, a visibility
 * value and a background resource. The value -1 marks a field as unset, and each constructor
 * leaves any field it does not take at -1 or null. The adapter's setViewVisibility skips -1, so
 * rows built without a visibility keep their layout's own visibility.
 */
package com.cytavex.roadcontrol.Adapter;

import com.cytavex.roadcontrol.R;

public class BasicRecyclerDataModel {
    /**
     * The RADIUS constants are resource ids meant as radiusType values, which the adapter's
     * setRelativeRadius sets as a row background: full rounding, top only, bottom only, or a plain
     * white color for none.
     */
    public static final int RADIUS = R.drawable.t_setting_radius;
    public static final int RADIUS_TOP = R.drawable.t_setting_radius_top;
    public static final int RADIUS_BOTTOM = R.drawable.t_setting_radius_bottom;
    public static final int RADIUS_NO = R.color.colorWhite;

    /**
     * Set only by the five-argument constructor; every other constructor stores -1, and no setter
     * exists.
     */
    int imgResid;
    int itemType = -1;
    int radiusType = -1;
    String itemId;
    int visibility = -1;

    public BasicRecyclerDataModel(int itemType) {
        itemId = null;
        this.itemType = itemType;
        imgResid = -1;
    }

    /**
     * The item type stays -1 here, so a row built this way is only usable when the adapter runs in
     * single-layout mode.
     */
    public BasicRecyclerDataModel(String itemId) {
        imgResid = -1;
        this.itemId = itemId;
    }

    public BasicRecyclerDataModel(int itemType, int visibility) {
        itemId = null;
        this.itemType = itemType;
        this.visibility = visibility;
        imgResid = -1;
    }

    public BasicRecyclerDataModel(int itemType, String itemId, int visibility, int radiusType) {
        this.itemType = itemType;
        this.itemId = itemId;
        this.radiusType = radiusType;
        this.visibility = visibility;
        imgResid = -1;
    }

    public BasicRecyclerDataModel(int itemType, String itemId, int radiusType) {
        this.itemType = itemType;
        this.itemId = itemId;
        this.radiusType = radiusType;
        imgResid = -1;
    }

    public BasicRecyclerDataModel(int imgResid, int itemType, String itemId, int visibility, int radiusType) {
        this.imgResid = imgResid;
        this.itemType = itemType;
        this.itemId = itemId;
        this.radiusType = radiusType;
        this.visibility = visibility;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getItemId() {
        return itemId;
    }

    public int getRadiusType() {
        return radiusType;
    }

    public void setRadiusType(int radiusType) {
        this.radiusType = radiusType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public int getImgResid() {
        return imgResid;
    }
}
