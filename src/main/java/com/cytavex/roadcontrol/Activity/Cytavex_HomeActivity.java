/*
 * Main menu screen that sends the user to live view, files, firmware update or device settings. On
 * creation a background thread reports the registration id and checks for newer firmware, posting
 * an alert to the UI thread if one exists. Buttons that need the device go through
 * LuConnectAsyncTask, which probes the device type off the UI thread and opens the next screen
 * only when a device type comes back. The files button skips that probe, and so does the update
 * button once a firmware name is known. A static flag records whether this screen is currently
 * entered.
 */
package com.cytavex.roadcontrol.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuUtils;
import com.cytavex.roadcontrol.View.LuAlertDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.Locale;

public class Cytavex_HomeActivity extends LuBasicActivity {
    /**
     * Operation codes handed to LuConnectAsyncTask; onPostExecute switches on them to pick the
     * next screen.
     */
    public static final int LuConnectionDeviceOperate_online    =   0;
    public static final int LuConnectionDeviceOperate_setting   =   1;
    public static final int LuConnectionDeviceOperate_file      =   2;
    public static final int LuConnectionDeviceOperate_firmware  =   3;
    public static final int LuConnectionDeviceOperate_connect_device  =   4;

    /**
     * Both fields are reset by handleMessage when the matching message code arrives.
     */
    private boolean mWillBack = false;
    private int logBtnClickedCount = 0;
    /**
     * Static, so other classes can read it: set true in onCreate and back to false on back press
     * or in onDestroy.
     */
    public static boolean g_didEnterHomeActivity = false;
    private final int g_reset_exit_msg = 1;
    private final int g_reset_logcat_msg = 2;

    @Override
    protected int getContentView() { return R.layout.activity_home; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        g_didEnterHomeActivity = true;
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        setupSubviews();
        // check firmware update
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both data center calls run on this worker thread, off the UI thread; only the
                // dialog creation is posted back with runOnUiThread, since Android views must be
                // created on the UI thread.
                LuRTSPDataCenter.shareInstance().reportRegistID() ;
                if (LuRTSPDataCenter.shareInstance().checkFirmwareUpdate()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new LuAlertDialog(m_context,getString(R.string.cytavex_firmware_has_new_ver),null, LuAlertDialog.LuAlertDialogType_yes );
                        }
                    });
                }
            }
        }).start();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Cleared each time this screen starts again; the live view screen clears it the same way
        // when it exits.
        LuRTSPDataCenter.shareInstance().ignoreHeartBeat = false;
    }

    @Override
    protected void onDestroy() {
        g_didEnterHomeActivity = false;
        super.onDestroy();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        String language = Locale.getDefault().getLanguage();
        Log.d(TAG,"......language is " + language);
    }

    @Override
    public void onBackPressed() { g_didEnterHomeActivity = false;super.willReturnBack(); }



    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case g_reset_exit_msg:
                mWillBack = false;
                break;
            case g_reset_logcat_msg:
                logBtnClickedCount = 0;
                break;
            default:
                break;
        }
    }

    /**
     * A new task is created for each button press, because an AsyncTask instance can only be
     * executed once.
     */
    public class LuConnectAsyncTask extends AsyncTask<Integer,Integer,Integer>{
        private int mOperateType;
        public LuConnectAsyncTask(int operate){
            super();
            mOperateType = operate;
        }
        @Override
        protected void onPreExecute() {
            mDialog.showLoad(m_context,null,0,10000000,null );
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Runs on a worker thread; the returned type is compared with LuDeviceType_none in
            // onPostExecute.
            return LuRTSPDataCenter.shareInstance().checkDeviceType();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            mDialog.close();
            // No device type came back: the failure alert is shown, and choosing index 1 opens the
            // Wi-Fi settings through LuUtils; any other index does nothing here.
            if (result==LuRTSPDataCenter.LuDeviceType_none){
                // alert error
                new LuAlertDialog(m_context,getString(R.string.cytavex_connect_failed_tip),new LuAlertDialog.LuSheepPopupDialogInterface() {
                    @Override
                    public void didSelectValue(int index) {
                        if (index==1) {
                            LuUtils.toWiFiSetting(m_context);
                        }
                    }
                });

            }else {
                switch (mOperateType){
                    case LuConnectionDeviceOperate_online:
                        LuUtils.gotoActivity(m_context,Cytavex_LiveviewActivity.class,null);
                        break;
                    case LuConnectionDeviceOperate_firmware:
                        LuUtils.gotoActivity(m_context,Cytavex_SelectUpdateTypeActivity.class,null);
                        break;
                    case LuConnectionDeviceOperate_connect_device:
                        // The connect-device and file operations end here with no navigation, so
                        // they only confirm that a device answered.
                        break;
                    case LuConnectionDeviceOperate_file:
                        break;
                    case LuConnectionDeviceOperate_setting:
                        LuUtils.gotoActivity(m_context,Cytavex_DeviceSettingActivity.class,null);
                        break;
                }
            }
        }
    }
    public  void onlineBtnAction(View v){
        new LuConnectAsyncTask(LuConnectionDeviceOperate_online).execute();
    }
    public void fileBtnAction(View v){
        // Opens the files screen directly, without probing the device.
        LuUtils.gotoActivity(m_context,Cytavex_FilesActivity.class,null);
    }

    public  void updateBtnAction(View v){
        // A non-empty current firmware name skips the device probe and opens the update type
        // screen at once; an empty one probes first, and success leads to the same screen.
        if (LuRTSPDataCenter.shareInstance().fwModel.curFirmwareName.length() > 0) {
            LuUtils.gotoActivity(m_context,Cytavex_SelectUpdateTypeActivity.class,null);
        } else {
            new LuConnectAsyncTask(LuConnectionDeviceOperate_firmware).execute();
        }
    }
    public  void settingBtnAction(View v){
        new LuConnectAsyncTask(LuConnectionDeviceOperate_setting).execute();
    }

}
