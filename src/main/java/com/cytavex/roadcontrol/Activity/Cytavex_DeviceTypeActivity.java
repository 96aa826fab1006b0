/*
 * Device-type selection screen. Tapping a model button maps its view id to a module code, stores a
 * new LuDeviceModuleInfo in the shared LuRTSPDataCenter, then opens the home activity. Static
 * flags make onCreate finish this screen if the home activity was already entered or this screen
 * was created before. Back uses a two-press exit that must be confirmed within two seconds.
 */
package com.cytavex.roadcontrol.Activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.cytavex.roadcontrol.DataCenter.LuDeviceModuleInfo;
import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuBasicApplication;
import com.cytavex.roadcontrol.Tools.LuLog;
import com.cytavex.roadcontrol.Tools.LuUtils;
import com.cytavex.roadcontrol.View.LuActionBar;

public class Cytavex_DeviceTypeActivity extends LuBasicActivity {
    /**
     * Static, so it lasts across instances in the process; once onCreate sets it, any later
     * instance finishes itself.
     */
    static boolean g_didInitDeviceTypeActivity;

    private boolean mWillBack = false;
    private final int g_reset_exit_msg = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_select_device_type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LuLog.i(TAG, "Cytavex_DeviceTypeActivity onCreate");
        applayCustomActionBar(getString(R.string.cytavex_devtype_title));
        ((LuActionBar)mActionBar).showNormalLeftBtn(false);
        setupSubviews();

        // home activity already entered, close this one
        if (Cytavex_HomeActivity.g_didEnterHomeActivity) {
            finish();
        }

        if (g_didInitDeviceTypeActivity) {// already created once before
            finish();
        }

        // Set even when finish() was just called, so every later creation is also closed.
        g_didInitDeviceTypeActivity = true;
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
    }

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set exits the application. The pending reset
        // message is removed so it cannot fire after exit.
        if (mWillBack) {
            LuBasicApplication.shareInstance().exit();
            mWillBack = false;
            mUIHandler.removeMessages(g_reset_exit_msg);
        } else {
            mWillBack = true;
            showMessage(m_context, getString(R.string.global_exit_confirm));
            // After 2000 ms, handleMessage clears mWillBack, so a later press asks for
            // confirmation again.
            mUIHandler.sendEmptyMessageDelayed(g_reset_exit_msg, 2000);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == g_reset_exit_msg) {
            mWillBack = false;
        }
    }

    /*********************************** Action ************************************/
    public void deviceTypeBtnAction(View v) {
        int moduleCode = -1;
        // Each model has two button ids that map to one code. For example, iv_device_two and
        // iv_cdvr_25 both select LuDeviceModule_460.
        switch (v.getId()) {
            case R.id.iv_device_one:
            case R.id.iv_cdvr_10:
                moduleCode = LuDeviceModuleInfo.LuDeviceModule_430;
                break;

            case R.id.iv_device_two:
            case R.id.iv_cdvr_25:
                moduleCode = LuDeviceModuleInfo.LuDeviceModule_460;
                break;

            case R.id.iv_device_three:
            case R.id.iv_cdvr_40:
                moduleCode = LuDeviceModuleInfo.LuDeviceModule_480;
                break;

            case R.id.iv_device_four:
            case R.id.iv_cdvr_10_gps:
                moduleCode = LuDeviceModuleInfo.LuDeviceModule_440;
                break;

            case R.id.iv_device_five:
            case R.id.iv_cdvr_25_gps:
                moduleCode = LuDeviceModuleInfo.LuDeviceModule_470;
                break;

            case R.id.iv_device_six:
            case R.id.iv_cdvr_40_gps:
                moduleCode = LuDeviceModuleInfo.LuDeviceModule_490;
                break;
        }
        // Any id not listed leaves -1, so nothing is stored and no navigation happens.
        if (moduleCode == -1)
            return;
        // The chosen module is stored before the home activity is started.
        LuRTSPDataCenter.shareInstance().setCurModuleInfo(new LuDeviceModuleInfo(moduleCode));
        LuUtils.gotoActivity(m_context, Cytavex_HomeActivity.class, null);

    }
}
