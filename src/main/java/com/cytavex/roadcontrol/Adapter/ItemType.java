/*
 * Maps the two file-list item types to their row layouts for BasicRecyclerViewAdapter's list mode.
 */
package com.cytavex.roadcontrol.Adapter;

import com.cytavex.roadcontrol.R;

import java.util.HashMap;
import java.util.Map;

public class ItemType {
    public static final int RECYCLER_ITEM_TYPE_FILE_LIST = 1001;
    public static final int RECYCLER_ITEM_TYPE_FILE_TITLES = 1002;


    /**
     * A new raw map is built on every call, so callers must cast its values to int.
     */
    public static Map getItemType() {
        Map map = new HashMap();
        map.put(RECYCLER_ITEM_TYPE_FILE_LIST, R.layout.view_list_file_item);
        map.put(RECYCLER_ITEM_TYPE_FILE_TITLES, R.layout.view_titles_file_item);
        return map;
    }
}
