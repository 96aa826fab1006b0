/*
 * Shows and edits the settings of a connected recording device, reading and writing them through
 * the shared LuRTSPDataCenter singleton. On creation a background task runs loadDeviceInfo, and
 * reloadData then builds the list rows from the device type and from the parameter keys the device
 * reported in basicParamDict. The adapter calls back into createHolder and updateHolder to draw
 * rows, and a tap goes to itemClickedAction, which opens a value picker or a reset or format
 * confirmation. Each device write runs in an AsyncTask behind a loading dialog. Leaving the
 * screen, normally or through the disconnect broadcast, goes through willReturnBack and then
 * doBackAction, which also restarts recording if loading had stopped it.
 */
package com.cytavex.roadcontrol.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytavex.roadcontrol.Adapter.ListViewItems.LuGeneralTextItemViewHolde;
import com.cytavex.roadcontrol.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.cytavex.roadcontrol.Adapter.LuSettingAdapter;
import com.cytavex.roadcontrol.Adapter.LuSettingItem;
import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPParamModel;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuUtils;
import com.cytavex.roadcontrol.View.LuAlertDialog;
import com.cytavex.roadcontrol.View.LuSheepPopupDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's callback, so each row the adapter draws is resolved by position in
 * mDataList.
 */
public class Cytavex_DeviceSettingActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {
    /**
     * Cell ids in upper case double as keys of basicParamDict and as identifiers for
     * paramModelForIdenfity. The lower-case g_ ids are rows local to this screen with no device
     * parameter behind them.
     */
    private final String g_model_cell = "g_model_cell";
    private final String g_resolution_cell = "MOVIE_SIZE";
    private final String g_record_cycle_cell = "MOVIE_CYCLIC_REC";
    private final String g_gsensor_cell = "GSENSOR";
    private final String g_format_card_cell = "g_format_card_cell";
    private final String g_reset_cell = "g_reset_cell";
    private final String g_radar_notice_cell = "EDOG_NOTICE_MODE";
    private final String g_radar_volume_cell = "EDOG_VOLUME";
    private final String g_radar_stamp_cell = "SPEED_STAMP";
    private final String g_radar_radar_detector_cell = "EDOG_RADAR_DECTOR";
    private final String g_radar_mode_cell = "EDOG_RADAR_MODE";
    private final String g_radar_over_speed_limit_cell = "EDOG_OSL";

    /**
     * Dotted keys belong to the mstar device type; of these two, reloadData adds a row only for
     * the stamp key.
     */
    private final String g_mstar_volume_cell = "Camera.Menu.PlaybackVolume";
    private final String g_mstar_stamp_cell = "Camera.Menu.RecStamp";

    private final String g_firmware_version_cell = "g_firmware_version_cell";
    private final String g_app_version_cell = "g_app_version_cell";


    /**
     * Registered in onCreate and unregistered both in doBackAction and in onDestroy.
     */
    LuGlobalIntentReceiver mGlobalReceiver;
    private Handler handler = new Handler();
    private LuSettingAdapter mListAdapter = null;
    private ListView mListView = null;
    /**
     * Rows currently shown, rebuilt from scratch by reloadData; createHolder, updateHolder and
     * itemClickedAction all index into it by adapter position.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Title and icon per cell id, filled once by initTitleMap and only read afterwards in
     * updateHolder and for the picker title.
     */
    private Map<String, String>  mTitleMap = new HashMap<>();
    private Map<String, Integer>  mImageMap = new HashMap<>();

    /**
     * Captured once at construction and used by setValueIndex and loadDeviceInfo, while
     * willReturnBack and reloadData read deviceType from the singleton again on each call.
     */
    private int mDeviceType;
    private LuRTSPDataCenter mDataCenter;

    /**
     * Set by loadDeviceInfo when it stopped an active recording, read by willReturnBack to start
     * recording again, and cleared by the disconnect broadcast so that path skips the restart.
     */
    private boolean bRestarRecord = false;
    public Cytavex_DeviceSettingActivity() {
        mDeviceType = LuRTSPDataCenter.shareInstance().deviceType;
        mDataCenter = LuRTSPDataCenter.shareInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.cytavex_setting_title));
        // setupSubviews already calls reloadData, so before the load finishes the list shows the
        // always-present rows plus whatever keys basicParamDict held beforehand.
        setupSubviews();

        // Device queries block, so loadDeviceInfo runs in doInBackground while the loading dialog
        // covers the screen; the rows are rebuilt only once the load completes on the UI thread.
        AsyncTask<Void, Void, Void> loadData_AsyncTask = new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                mDialog.showLoad(m_context,  null, 0, 10000000, null);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                loadDeviceInfo();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Must follow the load because which rows exist depends on the keys the device has
                // just reported.
                reloadData();
                mDialog.close();
            }
        };
        loadData_AsyncTask.execute();

        // Listens only for the disconnect action, which forces the screen to close.
        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("g_disconnect_broadcast_intent");
        // From Android O this passes the not-exported flag explicitly, using the three-argument
        // overload, so other apps' broadcasts do not reach it (the system honours the flag from
        // Android 13). Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mGlobalReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGlobalReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // doBackAction may already have unregistered the receiver, and unregistering twice throws,
        // so the exception is dropped here.
        try {
            m_context.unregisterReceiver(mGlobalReceiver);
        } catch (Exception ingore) {
        }
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_device_setting;
    }
    /**
     * Two exit paths. An mstar device is taken out of setting mode and disconnected; any other
     * type restarts recording only if loading stopped it. Device calls run on a worker thread and
     * the final back action is posted to the UI thread.
     */
    @Override
    public void willReturnBack() {
        if (LuRTSPDataCenter.shareInstance().deviceType == LuRTSPDataCenter.LuDeviceType_mstar) {
            mDialog.showLoad(m_context, null, 0, -1, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Undoes enterSettingMode(true) from loadDeviceInfo and must come before the
                    // disconnect, while the link is still open.
                    LuRTSPDataCenter.shareInstance().enterSettingMode(false);
                    LuRTSPDataCenter.shareInstance().disConnectDevice();
                    Cytavex_DeviceSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            doBackAction();
                        }
                    });
                }
            }).start();
        } else {
            // True only when loadDeviceInfo found recording active on an nvt device and stopped
            // it.
            if (bRestarRecord) {
                mDialog.showLoad(m_context, null, 0, -1, null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LuRTSPDataCenter.shareInstance().startRecord(true);
                        Cytavex_DeviceSettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.close();
                                doBackAction();
                            }
                        });
                    }
                }).start();
            } else {
                doBackAction();
            }
        }
    }

    /**
     * Shared exit path. Unregistering may run more than once, from the broadcast, from normal back
     * and from onDestroy, so a failure to unregister is swallowed. The heartbeat flag is also reset
     * here in case a load was interrupted.
     */
    void doBackAction() {
        try {
            m_context.unregisterReceiver(mGlobalReceiver);
        } catch (Exception ingore) {
        }
        LuRTSPDataCenter.shareInstance().disConnectDevice();
        LuRTSPDataCenter.shareInstance().ignoreHeartBeat = false;
        // Calls the base class directly, because this class's own willReturnBack would start the
        // device calls again instead of leaving.
        super.willReturnBack();
    }
    /**
     * Binds the adapter with this activity as its callback and routes row taps by position.
     * initTitleMap runs before reloadData so the titles and icons exist when rows are first drawn.
     */
    @Override
    public void setupSubviews() {
        super.setupSubviews();

        mListView = findViewById(R.id.listview);
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        initTitleMap();
        reloadData();
    }

    /**
     * Every id that reloadData can add has both a title and an icon here, so a new row needs
     * entries in both maps. Both volume keys share one title string, and several ids share an icon
     * resource.
     */
    public void initTitleMap() {
        mTitleMap.put(g_resolution_cell, getString(R.string.cytavex_setting_resoluion));
        mTitleMap.put(g_record_cycle_cell, getString(R.string.cytavex_setting_cycle));
        mTitleMap.put(g_gsensor_cell, getString(R.string.cytavex_setting_gsensor));
        mTitleMap.put(g_format_card_cell, getString(R.string.cytavex_setting_sd_format));
        mTitleMap.put(g_reset_cell, getString(R.string.cytavex_setting_dvr_reset));

        mTitleMap.put(g_radar_mode_cell, getString(R.string.cytavex_setting_radar_mode));
        mTitleMap.put(g_radar_radar_detector_cell, getString(R.string.cytavex_setting_radar_dector));
        mTitleMap.put(g_radar_notice_cell, getString(R.string.cytavex_setting_radar_voice));
        mTitleMap.put(g_radar_over_speed_limit_cell, getString(R.string.cytavex_setting_radar_permission_speed_limit));
        mTitleMap.put(g_model_cell, getString(R.string.cytavex_setting_model));

        mTitleMap.put(g_mstar_stamp_cell, getString(R.string.cytavex_setting_mstar_stamp));
        mTitleMap.put(g_mstar_volume_cell, getString(R.string.cytavex_setting_volume));
        mTitleMap.put(g_radar_stamp_cell, getString(R.string.cytavex_setting_stamp));
        mTitleMap.put(g_radar_volume_cell, getString(R.string.cytavex_setting_volume));

        mTitleMap.put(g_firmware_version_cell, getString(R.string.cytavex_setting_firmware_ver));
        mTitleMap.put(g_app_version_cell, getString(R.string.cytavex_setting_app_ver));

        mImageMap.put(g_resolution_cell, R.mipmap.setting_resolution);
        mImageMap.put(g_record_cycle_cell, R.mipmap.setting_rec_time);
        mImageMap.put(g_radar_over_speed_limit_cell, R.mipmap.setting_overspeed_limit);
        mImageMap.put(g_radar_volume_cell, R.mipmap.setting_volume);
        mImageMap.put(g_mstar_volume_cell, R.mipmap.setting_volume);
        mImageMap.put(g_radar_stamp_cell, R.mipmap.setting_stamp);
        mImageMap.put(g_mstar_stamp_cell, R.mipmap.setting_stamp);
        mImageMap.put(g_radar_mode_cell, R.mipmap.setting_radar_mode);
        mImageMap.put(g_radar_radar_detector_cell, R.mipmap.setting_radar_mode);
        mImageMap.put(g_model_cell, R.mipmap.setting_model);
        mImageMap.put(g_format_card_cell, R.mipmap.seting_format);
        mImageMap.put(g_reset_cell, R.mipmap.setting_reset);
        mImageMap.put(g_gsensor_cell, R.mipmap.setting_volume);
        mImageMap.put(g_radar_notice_cell, R.mipmap.setting_voice_notify);

        mImageMap.put(g_firmware_version_cell, R.mipmap.setting_firmware_ver);
        mImageMap.put(g_app_version_cell, R.mipmap.setting_app_ver);
    }

    /**
     * Row order is fixed: the model row first, then resolution and cycle if reported, then
     * device-specific rows, then the firmware and app version rows last. For example, an nvt
     * device reporting only MOVIE_SIZE and EDOG_VOLUME gives five rows: model, resolution, volume,
     * firmware, app. For mstar the format and reset rows are always added, whatever keys exist.
     * Every row is a general row with a bottom line.
     */
    private void reloadData() {
        // The clear-and-refill happens under the list's own monitor.
        synchronized (mDataList) {
            mDataList.clear();
            Map<String, LuRTSPParamModel> basicParamDict = mDataCenter.basicParamDict;
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_model_cell, true));
            if (basicParamDict.containsKey(g_resolution_cell)) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_resolution_cell, true));
            }
            if  (basicParamDict.containsKey(g_record_cycle_cell)) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_record_cycle_cell, true));
            }
            if (LuRTSPDataCenter.shareInstance().deviceType == LuRTSPDataCenter.LuDeviceType_mstar) {
                if (basicParamDict.containsKey(g_mstar_stamp_cell)) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_mstar_stamp_cell, true));
                }
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_format_card_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_reset_cell, true));
            } else if (LuRTSPDataCenter.shareInstance().deviceType == LuRTSPDataCenter.LuDeviceType_nvt) {
                if (basicParamDict.containsKey(g_radar_mode_cell)) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_radar_mode_cell, true));
                }
                if (basicParamDict.containsKey(g_radar_radar_detector_cell)) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_radar_radar_detector_cell, true));
                }
                if (basicParamDict.containsKey(g_radar_notice_cell)) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_radar_notice_cell, true));
                }
                if (basicParamDict.containsKey(g_radar_over_speed_limit_cell)) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_radar_over_speed_limit_cell, true));
                }
                if (basicParamDict.containsKey(g_radar_stamp_cell)) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_radar_stamp_cell, true));
                }
                if (basicParamDict.containsKey(g_radar_volume_cell)) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_radar_volume_cell, true));
                }
            }
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_firmware_version_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_app_version_cell, true));
            // The adapter is handed the list again after every rebuild so its row count follows
            // the new contents.
            mListAdapter.setDataList(mDataList);
        }
    }

    @Override
    public Object createHolder(int index, View convertView) {
        // The holder type is chosen from the row's celltype at this position.
        LuSettingItem aItem = mDataList.get(index);
        //text cell
        if (aItem.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralTextItemViewHolde holderItem = new LuGeneralTextItemViewHolde(convertView);
            return holderItem;
        } else if (aItem.celltype == LuSettingItem.LuSettingItemType_general) {
            //switch cell: toggles the value on click
            LuSwitcherItemViewHolde holderItem = new LuSwitcherItemViewHolde(convertView);
            holderItem.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cellidentifiy = (String) v.getTag();
                    final LuRTSPParamModel paramModel = mDataCenter.paramModelForIdenfity(cellidentifiy);
                    AsyncTask<Void, Void, Void> loadData_AsyncTask = new AsyncTask<Void, Void, Void>() {
                        protected void onPreExecute() {
                            super.onPreExecute();
                            mDialog.showLoad(m_context,  null, 0, 10000000, null);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            int newIndex = paramModel.curIndex == 0 ? 1 : 0;
                            setValueIndex(newIndex, paramModel);
                            return null;
                        }
                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            mListAdapter.notifyDataSetChanged();
                            mDialog.close();
                        }
                    };
                    loadData_AsyncTask.execute();
                }
            });
            return holderItem;
        }
        // Null for an unmatched cell type; updateHolder returns early on a null holder.
        return null;
    }

    /**
     * Sets the title and icon from the maps, then fills the detail text from a different source
     * per row: the module name, the firmware string, the app version, or the current description
     * of the row's parameter model.
     */
    @Override
    public void updateHolder(int index, Object viewholder) {
        if (viewholder == null)
            return;
        LuSettingItem aItem = mDataList.get(index);

        if (aItem == null)
            return;

        if (aItem.celltype == LuSettingItem.LuSettingItemType_general) {   //general item
            LuGeneralTextItemViewHolde holderItem = (LuGeneralTextItemViewHolde) viewholder;
            holderItem.showBottomLint(aItem.bHasBottomLine);
            holderItem.titleTextView.setText(mTitleMap.get(aItem.cellid));
            // Cleared first so a recycled view does not keep the previous row's detail when no
            // value is found, for example before devinfoModel is loaded.
            holderItem.detailTextView.setText("");
            holderItem.setImageResource(mImageMap.get(aItem.cellid));
            if (aItem.cellid.equals(g_model_cell)) {
                holderItem.detailTextView.setText(LuRTSPDataCenter.shareInstance().curModuleInfo.name);
            } else if (aItem.cellid.equals(g_firmware_version_cell)) {
                // devinfoModel stays null until device info has been loaded, and the detail then
                // stays empty.
                if (mDataCenter.devinfoModel != null) {
                    holderItem.detailTextView.setText(mDataCenter.devinfoModel.simpleFirmwareVersion);
                }
            } else if (aItem.cellid.equals(g_app_version_cell)) {
                String version = LuUtils.getAppVersion(m_context);
                holderItem.detailTextView.setText(version);
            } else {
                LuRTSPParamModel paramModel = mDataCenter.paramModelForIdenfity(aItem.cellid);
                if (paramModel != null) {
                    holderItem.detailTextView.setText(paramModel.getCurDescrib());
                }
            }
        } else  if (aItem.celltype == LuSettingItem.LuSettingItemType_switch) {  //switch item
            LuSwitcherItemViewHolde holderItem = (LuSwitcherItemViewHolde) viewholder;
            holderItem.showBottomLint(aItem.bHasBottomLine);
            holderItem.titleTextView.setText(mTitleMap.get(aItem.cellid));
            holderItem.switcherButton.setTag(aItem.cellid);
            holderItem.setImageResource(mImageMap.get(aItem.cellid));
            LuRTSPParamModel paramModel = mDataCenter.paramModelForIdenfity(aItem.cellid);
            if (paramModel != null) {
                holderItem.setOn(paramModel.isOn());
            }
        }
    }

    /**
     * Dispatches by cell id: reset and format open a confirmation. Every other general row opens a
     * value picker, except the model and the two version rows, which are display-only and do
     * nothing when tapped.
     */
    public void itemClickedAction(int index) {
        final LuSettingItem aItem = mDataList.get(index);
        if (aItem == null)
            return;

        if (aItem.cellid.equals(g_reset_cell)) {
            resetAction(aItem.cellid);
        } else if (aItem.cellid.equals(g_format_card_cell)) {
            formatAction();
        } else if (aItem.celltype == LuSettingItem.LuSettingItemType_general &&
                !aItem.cellid.equals(g_model_cell) &&
                !aItem.cellid.equals(g_firmware_version_cell) &&
                !aItem.cellid.equals(g_app_version_cell)) {
            final LuRTSPParamModel paramModel = mDataCenter.paramModelForIdenfity(aItem.cellid);
            // The picker lists the parameter's localized value descriptions with the current one
            // marked, and reports the chosen position to didSelectValue.
            new LuSheepPopupDialog(m_context, mTitleMap.get(aItem.cellid), paramModel.paramLocalDescribArr, paramModel.getCurDescrib(),
                    new LuSheepPopupDialog.LuSheepPopupDialogInterface() {
                        @Override
                        public void didSelectValue(final int index) {
                            AsyncTask<Void, Void, Boolean> loadData_AsyncTask = new AsyncTask<Void, Void, Boolean>() {
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    mDialog.showLoad(m_context,  null, 0, 10000000, null);
                                }

                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    // The write runs off the UI thread. A radar mode change
                                    // reloads all device info, and afterwards rebuilds the row
                                    // list instead of only redrawing it, so rows whose keys appear
                                    // in or vanish from basicParamDict are picked up.
                                    boolean bSuccess = setValueIndex(index, paramModel);
                                    if (aItem.cellid.equals(g_radar_mode_cell)) {
                                        loadDeviceInfo();
                                    }
                                    return bSuccess;
                                }
                                @Override
                                protected void onPostExecute(Boolean bSuccess) {
                                    super.onPostExecute(bSuccess);
                                    if (aItem.cellid.equals(g_radar_mode_cell)) {
                                        reloadData();
                                    } else {
                                        mListAdapter.notifyDataSetChanged();
                                    }
                                    mDialog.close();
                                    // The error appears after the dialog closes. On failure
                                    // curIndex was not changed, so the redraw shows the old value.
                                    if (!bSuccess) {
                                        showMessage(m_context,  R.string.cytavex_save_failed);
                                    }
                                }
                            };
                            loadData_AsyncTask.execute();
                        }
                    });
        }
    }

    /**
     * A confirmed reset runs in the background. The result stays -1 unless the id is the reset
     * cell, so only that id can succeed. Success means resetDevice returned 0.
     */
    private void resetAction(String cellid) {
        final String cellidFinalString = cellid;
        new LuAlertDialog(m_context, getString(R.string.cytavex_setting_restore_confirm),
                new LuAlertDialog.LuSheepPopupDialogInterface() {
                    @Override
                    public void didSelectValue(int index) {
                        //cancel
                        if (index == 0) {
                            return;
                        }
                        AsyncTask<Void, Void, Boolean> loadData_AsyncTask = new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                mDialog.showLoad(m_context,  null, 0, 1000000, null);
                            }

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                int res = -1;
                                if (cellidFinalString.equals(g_reset_cell)) {
                                    res = mDataCenter.resetDevice();
                                }
                                if (res == 0) {
                                    try {
                                        // Waits 2000 ms before re-reading parameters; if
                                        // interrupted, the stack trace is printed and the re-read
                                        // still goes ahead.
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Only nvt parameters are fetched again. The fetch result is
                                    // not checked, so success reflects the reset call alone.
                                    if (mDataCenter.deviceType == LuRTSPDataCenter.LuDeviceType_nvt) {
                                        mDataCenter.getDeviceBasicParams();
                                    }
                                }
                                return res == 0;
                            }
                            @Override
                            protected void onPostExecute(Boolean bSuccess) {
                                super.onPostExecute(bSuccess);

                                mDialog.close();
                                if (bSuccess) {
                                    // Redraws the existing rows with the refreshed values; the row
                                    // set is not rebuilt.
                                    mListAdapter.notifyDataSetChanged();
                                    showMessage(m_context,  getString(R.string.cytavex_setting_restore_succeed));
                                } else {
                                    showMessage(m_context,  getString(R.string.cytavex_operation_failed));
                                }

                            }
                        };
                        loadData_AsyncTask.execute();
                    }
                });
    }

    /**
     * Same confirm-then-run pattern as resetAction. Success means formatSDCard returned 0, and no
     * row is redrawn because no row shows card state.
     */
    private void formatAction() {
        new LuAlertDialog(m_context, getString(R.string.cytavex_setting_sd_format_confirm),
                new LuAlertDialog.LuSheepPopupDialogInterface() {
                    @Override
                    public void didSelectValue(int index) {
                        //cancel
                        if (index == 0) {
                            return;
                        }
                        AsyncTask<Void, Void, Boolean> loadData_AsyncTask = new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                mDialog.showLoad(m_context,  null, 0, 1000000, null);
                            }

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                return mDataCenter.formatSDCard() == 0;
                            }
                            @Override
                            protected void onPostExecute(Boolean bSuccess) {
                                super.onPostExecute(bSuccess);

                                mDialog.close();
                                if (bSuccess) {
                                    showMessage(m_context,  getString(R.string.cytavex_setting_sd_format_succeed));
                                } else {
                                    showMessage(m_context,  getString(R.string.cytavex_operation_failed));
                                }

                            }
                        };
                        loadData_AsyncTask.execute();
                    }
                });
    }

    /**
     * Turns a picker position into the device value through valueForIndex and sends it. nvt
     * devices address the parameter by its cmd parsed as an integer, mstar devices by its name,
     * and any other type sends nothing and returns false. The model's curIndex moves only when
     * setValue returns 0: with index 2 and a result of 0, curIndex becomes 2 and true is returned;
     * with a non-zero result curIndex keeps its old value and false is returned.
     */
    private boolean setValueIndex(int index, LuRTSPParamModel paramModel) {
        boolean bSucceed = false;
        if (mDeviceType == LuRTSPDataCenter.LuDeviceType_nvt) {
            if (mDataCenter.setValue(paramModel.valueForIndex(index), Integer.valueOf(paramModel.cmd)) == 0) {
                bSucceed = true;
            } else {
                bSucceed = false;
            }
        } else if (mDeviceType == LuRTSPDataCenter.LuDeviceType_mstar) {
            if (mDataCenter.setValue(paramModel.valueForIndex(index), paramModel.name) ==0) {
                bSucceed = true;
            } else {
                bSucceed = false;
            }
        }
        if (bSucceed) {
            // This runs on the background thread, and the UI reads curIndex only after
            // onPostExecute triggers a redraw.
            paramModel.curIndex = index;
        }
        return bSucceed;
    }

    /**
     * Handles the one registered action by clearing the restart flag and running the normal leave
     * path, so an mstar device is still taken out of setting mode but recording is not restarted.
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionString = intent.getAction();
            switch (actionString) {
                case "g_disconnect_broadcast_intent":
                    bRestarRecord = false;
                    willReturnBack();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Blocking load run off the UI thread, both on creation and after a radar mode change. nvt
     * stops an active recording before reading parameters, SD info and device info. mstar first
     * enters setting mode and then reads SD info, parameters and device info. Heartbeat handling
     * is suspended for the duration.
     */
    public void loadDeviceInfo() {
        int status = 0;
        LuRTSPDataCenter.shareInstance().ignoreHeartBeat = true;
        if (mDeviceType == LuRTSPDataCenter.LuDeviceType_nvt) {
            //need stop record first
            status = mDataCenter.getRecordState();
            // A state above zero counts as recording. bRestarRecord is only ever set here, never
            // cleared, so a later call that finds recording already stopped keeps an earlier true.
            if (status > 0) {
                bRestarRecord = true;
                mDataCenter.startRecord(false);
            }
            mDataCenter.getDeviceBasicParams();

            mDataCenter.loadSDInfo();
            mDataCenter.getDeviceInfo();
        } else if (mDeviceType == LuRTSPDataCenter.LuDeviceType_mstar) {
            mDataCenter.enterSettingMode(true);
            mDataCenter.loadSDInfo();
            mDataCenter.getDeviceBasicParams();

            mDataCenter.getDeviceInfo();
        }
        // Reached only if none of the calls above throws.
        LuRTSPDataCenter.shareInstance().ignoreHeartBeat = false;
    }
}
