/*
 * Lets the user choose between a firmware update and a database update. Both button handlers open
 * Cytavex_FirmwareUpdateActivity with an int under the key "updateType", and the only difference
 * between them is the LuFWInfoModel constant they pass. setupSubviews adds nothing beyond logging
 * the device's default language.
 */
package com.cytavex.roadcontrol.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cytavex.roadcontrol.DataCenter.Models.LuFWInfoModel;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuUtils;

import java.util.Locale;

public class Cytavex_SelectUpdateTypeActivity extends LuBasicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar title is set before setupSubviews runs.
        applayCustomActionBar(getString(R.string.cytavex_firmware_title));
        setupSubviews();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        Log.d(TAG, "......language is " + language);
    }

    /**
     * Takes a View argument, which is the signature Android requires for handlers named in a
     * layout's onClick attribute.
     */
    public void firmwareBtnAction(View view) {
        Bundle bundle = new Bundle();
        // The value is read back under this same key, so the key string must stay identical in
        // both handlers.
        bundle.putInt("updateType", LuFWInfoModel.LuFirmwareUpdateType_firmware);
        LuUtils.gotoActivity(m_context, Cytavex_FirmwareUpdateActivity.class, bundle);
    }

    public void databaseBtnAction(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("updateType", LuFWInfoModel.LuFirmwareUpdateType_database);
        LuUtils.gotoActivity(m_context, Cytavex_FirmwareUpdateActivity.class, bundle);
    }

    @Override
    protected int getContentView() {
        // Layout resource for this screen, supplied through the base class hook.
        return R.layout.activity_select_update_type;
    }
}
