/*
 * Runs a screen that checks for, downloads and installs a newer database or firmware package for a
 * connected device, with the kind chosen by the "updateType" intent extra. The field mUpdateStep
 * records where the flow stands: setUpdateStep redraws the views for a step, and confirmBtnAction
 * maps the single button to the next action for that step. Network and device work runs on
 * background threads, whose results come back through runOnUiThread or through messages that
 * handleMessage turns into setUpdateStep calls. The push-server handler reports download and
 * upload results through the interface callbacks, and files are uploaded one at a time until the
 * device is told to apply them. Setting isCanceled when the screen is left makes late results be
 * dropped.
 */
package com.cytavex.roadcontrol.Activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.cytavex.roadcontrol.DataCenter.LuPushServerHandler;
import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;
import com.cytavex.roadcontrol.DataCenter.Models.LuFWInfoModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPDeviceInfoModel;
import com.cytavex.roadcontrol.DataCenter.Models.LuRTSPSDInfoModel;
import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuFileManager;
import com.cytavex.roadcontrol.Tools.LuLog;
import com.cytavex.roadcontrol.Tools.LuUtils;
import com.cytavex.roadcontrol.View.LuAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with LuPushServerHandler in onCreate and unregistered in doBackAction, so
 * downloadFinished, uploadFinished and the progress callbacks reach this screen only while it is
 * open.
 */
public class Cytavex_FirmwareUpdateActivity extends LuBasicActivity implements LuPushServerHandler.LuPushServerHandlerInterface {
    @BindView(R.id.iv_animal)       ImageView iv_animal;

    @BindView(R.id.ll_doing)        LinearLayout ll_doing;
    @BindView(R.id.tv_doing)        TextView tv_doing;

    @BindView(R.id.ll_state)        LinearLayout ll_state;
    @BindView(R.id.iv_state)        ImageView iv_state;
    @BindView(R.id.tv_state)        TextView tv_state;

    @BindView(R.id.btn_operate)     Button btn_operate;

    /**
     * Holds one of the LuFirmwareUpdateStep_* values. Its initial 1 equals
     * LuFirmwareUpdateStep_no_new, and onCreate sets it explicitly anyway.
     */
    private int mUpdateStep = 1;
    /**
     * The what code for step changes posted from background threads. arg1 carries the target step.
     */
    private static final int g_firmware_update_step_msg = 1;

    /**
     * These step values are what mUpdateStep holds. Both confirmBtnAction and setUpdateStep switch
     * on them, so a new step needs a case in each.
     */
    private static final int LuFirmwareUpdateStep_check_new = 0;
    private static final int LuFirmwareUpdateStep_no_new = 1;
    private static final int LuFirmwareUpdateStep_has_new = 2;
    private static final int LuFirmwareUpdateStep_check_new_neterror = 3;
    private static final int LuFirmwareUpdateStep_downloading = 4;
    private static final int LuFirmwareUpdateStep_downloaded = 5;
    private static final int LuFirmwareUpdateStep_download_failed = 6;
    private static final int LuFirmwareUpdateStep_uploading = 7;
    private static final int LuFirmwareUpdateStep_uploaded = 8;
    private static final int LuFirmwareUpdateStep_uploadFailed = 9;
    private static final int LuFirmwareUpdateStep_uploadFailed_nocard = 10;
    /**
     * This is the same object as LuRTSPDataCenter's fwModel. Fields changed here, such as fwState,
     * are therefore seen through the data center too.
     */
    public LuFWInfoModel mFWModel;

    AnimationDrawable launchAnimation = null;
    private LuRTSPDataCenter mDataCenter = LuRTSPDataCenter.shareInstance();

    /**
     * The server reply from the last check. doUploadFirmware reuses it to refresh the model. When
     * the name for the chosen type is empty, no query is made and the field keeps its previous
     * value.
     */
    JSONObject latestVerInfo;
    /**
     * Set only in doBackAction. Background threads and callbacks check it so that they stop
     * touching a screen that has been left.
     */
    private boolean isCanceled = false;
    /**
     * The unpacked files to send, in listing order. uploadPathIndex points at the file currently
     * being uploaded.
     */
    private List<String> willUploadPathArr = new ArrayList<>();
    private int uploadPathIndex = 0;
    /**
     * Decides which name is queried, which titles and texts appear, and how updateLatestInfo
     * treats the reply.
     */
    int updateType = LuFWInfoModel.LuFirmwareUpdateType_database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any extra value other than the database type gets the firmware title here.
        updateType = getIntent().getIntExtra("updateType", LuFWInfoModel.LuFirmwareUpdateType_database);
        if (updateType == LuFWInfoModel.LuFirmwareUpdateType_database) {
            applayCustomActionBar(getString(R.string.cytavex_firmware_type_db));
        } else {
            applayCustomActionBar(getString(R.string.cytavex_firmware_type_fw));
        }
        mFWModel = mDataCenter.fwModel;

        // Registered before any download or upload can start, so no result callback is missed.
        LuPushServerHandler.getInstance(m_context).setInterface(this);

        setupSubviews();

        // checkNewVersion immediately replaces this with the checking step, which hides the button
        // until the check ends.
        setUpdateStep(LuFirmwareUpdateStep_no_new);
        checkNewVersion();
    }

    @Override
    public void setupSubviews()
    {
        // The layout must give iv_animal an AnimationDrawable, or this cast throws.
        launchAnimation = (AnimationDrawable) iv_animal.getDrawable();
        launchAnimation.start();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Background threads post the target step in arg1. Applying it here keeps view changes on
        // the UI thread.
        if (msg.what == g_firmware_update_step_msg)
            setUpdateStep(msg.arg1);
    }

    /**
     * Sends the button press to the next action for the current step. For example, after a failed
     * download it retries the download, and after a failed or card-less upload it retries the
     * upload. The check_new step has no case because the button is hidden while it is shown.
     */
    public void confirmBtnAction(View sender) {
        switch (mUpdateStep) {
            case LuFirmwareUpdateStep_no_new:
            case LuFirmwareUpdateStep_check_new_neterror:
                checkNewVersion();
                break;

            case LuFirmwareUpdateStep_has_new:
            case LuFirmwareUpdateStep_download_failed:
                downloadNewVersion();
                break;

            case LuFirmwareUpdateStep_downloading:
                cancelDownload();
                break;

            case LuFirmwareUpdateStep_downloaded:
            case LuFirmwareUpdateStep_uploadFailed:
            case LuFirmwareUpdateStep_uploadFailed_nocard:
                uploadFirmware();
                break;

            case LuFirmwareUpdateStep_uploading:
                cancelUpload();
                break;

            case LuFirmwareUpdateStep_uploaded:
                willReturnBack();
                break;

            default:
                break;
        }
    }

    @Override
    public void willReturnBack() {
        // While a download is running, leaving needs confirmation: choice 1 cancels the download
        // and leaves, and any other choice stays. While an upload is running, the dialog only
        // informs, so the screen cannot be left until the upload ends.
        if (mUpdateStep == LuFirmwareUpdateStep_downloading && LuPushServerHandler.getInstance(m_context).isDownloading) {
            new LuAlertDialog(m_context, getString((updateType == LuFWInfoModel.LuFirmwareUpdateType_database) ? R.string.cytavex_database_is_downloading : R.string.cytavex_firmware_is_downloading), new LuAlertDialog.LuSheepPopupDialogInterface() {
                @Override
                public void didSelectValue(int index) {
                    switch (index) {
                        case 1:
                            LuPushServerHandler.getInstance(m_context).cancelDownload();
                            doBackAction();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else if (mUpdateStep == LuFirmwareUpdateStep_uploading && LuPushServerHandler.getInstance(m_context).isUploading) {
            new LuAlertDialog(m_context, getString(R.string.cytavex_firmware_updating), null, LuAlertDialog.LuAlertDialogType_yes);
        } else {
            doBackAction();
        }
    }

    /**
     * isCanceled is set before the interface is cleared, so a thread still working drops its
     * result instead of updating this screen.
     */
    void doBackAction() {
        isCanceled = true;
        LuPushServerHandler.getInstance(getApplicationContext()).setInterface(null);
        super.willReturnBack();
    }

    /**
     * Queries the server off the UI thread, then moves to downloaded, no_new or has_new based on
     * the fwState that updateLatestInfo sets, or to the network-error step when there is no reply.
     */
    private void checkNewVersion() {
        setUpdateStep(LuFirmwareUpdateStep_check_new);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LuRTSPDataCenter.shareInstance().reportRegistID();
                // The database name is used for the database type and the firmware name for the
                // firmware type. If the chosen name is empty, no query is made.
                if(mFWModel.curDatabaseName.length() > 0 && updateType == LuFWInfoModel.LuFirmwareUpdateType_database) {
                    latestVerInfo = LuPushServerHandler.getInstance(m_context).getVersionInfoForFirmware(mFWModel.curDatabaseName);
                } else if (mFWModel.curFirmwareName.length() > 0 && updateType == LuFWInfoModel.LuFirmwareUpdateType_firmware) {
                    latestVerInfo =  LuPushServerHandler.getInstance(m_context).getVersionInfoForFirmware(mFWModel.curFirmwareName);
                }
                // The network call can be slow, so the screen may have been left in the meantime.
                if (isCanceled) {
                    return;
                }


                if (latestVerInfo == null) {
                    // When there is no reply, the device is queried. If it answers, a dialog
                    // offers the Wi-Fi settings on choice 1. If it does not answer, only the error
                    // step is shown.
                    LuRTSPDeviceInfoModel deviceInfo = LuRTSPDataCenter.shareInstance().getDeviceInfoByModule();
                    if (isCanceled) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setUpdateStep(LuFirmwareUpdateStep_check_new_neterror);
                            if (deviceInfo != null) {
                                new LuAlertDialog(m_context, getString(R.string.cytavex_firmware_check_failed_by_connect_dev), new LuAlertDialog.LuSheepPopupDialogInterface() {
                                    @Override
                                    public void didSelectValue(int index) {
                                        switch (index) {
                                            case 1:
                                                LuUtils.toWiFiSetting(m_context);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            }
                        }
                    });
                    return;
                }

                try {
                    // Fills the model from the reply, including fwState, latestVer, downloadUrl
                    // and fwFilepath, which later steps read.
                    mFWModel.updateLatestInfo(m_context, latestVerInfo, updateType == LuFWInfoModel.LuFirmwareUpdateType_database);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The model keeps its old state then, so the check counts as failed.
                    mUIHandler.obtainMessage(g_firmware_update_step_msg, LuFirmwareUpdateStep_check_new_neterror, 0).sendToTarget();
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a reply whose package is already stored locally gives
                        // downloaded, so the next press goes straight to the upload.
                        if (mFWModel.fwState == LuFWInfoModel.LuFWState_did_download) {
                            setUpdateStep(LuFirmwareUpdateStep_downloaded);
                        } else if (mFWModel.fwState == LuFWInfoModel.LuFWState_islatest) {
                            setUpdateStep(LuFirmwareUpdateStep_no_new);
                        } else {
                            setUpdateStep(LuFirmwareUpdateStep_has_new);
                        }
                    }
                });

            }
        }).start();


    }

    private void downloadNewVersion() {
        // On a mobile-data connection the user must confirm with choice 1 before the download
        // starts. Otherwise it starts at once.
        if (LuUtils.isMobileConnected(m_context)) {
            new LuAlertDialog(m_context, getString(R.string.cytavex_firmware_cellular_warning), new LuAlertDialog.LuSheepPopupDialogInterface() {
                @Override
                public void didSelectValue(int index) {
                    switch (index) {
                        case 1:
                            doDownloadFirmware();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            doDownloadFirmware();
        }
    }

    private void doDownloadFirmware() {
        // The step is set first, so the button turns into Cancel while the download runs.
        setUpdateStep(LuFirmwareUpdateStep_downloading);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Saves to fwFilepath. The outcome arrives later through downloadFinished, not
                // from this call.
                LuPushServerHandler.getInstance(m_context).downloadFirmware(mFWModel.downloadUrl, mFWModel.fwFilepath);
            }
        }).start();
    }

    private void uploadFirmware() {
        // Shown while the device is probed. Each of the two paths below closes it on the UI
        // thread.
        mDialog.showLoad(m_context, null, 0, 10000000L, null);
        new Thread (new Runnable() {
            @Override
            public void run() {
                // checkDeviceType updates mDataCenter.deviceType. LuDeviceType_none means no
                // device answered, so a dialog offers the Wi-Fi settings on choice 1.
                LuRTSPDataCenter.shareInstance().checkDeviceType();
                if (mDataCenter.deviceType == LuRTSPDataCenter.LuDeviceType_none) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            new LuAlertDialog(m_context, getString(R.string.cytavex_connect_failed_tip),
                                    new LuAlertDialog.LuSheepPopupDialogInterface() {
                                        @Override
                                        public void didSelectValue(int index) {
                                            switch (index) {
                                                case 1:
                                                    LuUtils.toWiFiSetting(m_context);
                                                    break;
                                            }
                                        }
                                    });
                        }
                    });
                } else {
                    // The SD state is read off the UI thread. With no card, the screen shows the
                    // no-card step and disconnects from the device. Otherwise the upload begins.
                    final LuRTSPSDInfoModel sdInfo = LuRTSPDataCenter.shareInstance().loadSDInfo();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            if (sdInfo.sdState == LuRTSPSDInfoModel.LuSDCardState_nocard) {
                                Message msg = new Message();
                                msg.what = g_firmware_update_step_msg;
                                msg.arg1 = LuFirmwareUpdateStep_uploadFailed_nocard;
                                mUIHandler.sendMessage(msg);
                                LuRTSPDataCenter.shareInstance().disConnectDevice();
                            } else {
                                doUploadFirmware();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Going back to has_new lets the next press restart the download. The false downloadFinished
     * that may follow is ignored because the step is no longer downloading.
     */
    private void cancelDownload() {
        LuPushServerHandler.getInstance(m_context).cancelDownload();
        setUpdateStep(LuFirmwareUpdateStep_has_new);
    }

    /**
     * Going back to downloaded lets the next press send the package again.
     */
    private void cancelUpload() {
        LuPushServerHandler.getInstance(m_context).cancelUpload();
        setUpdateStep(LuFirmwareUpdateStep_downloaded);
    }

    /////////////update UI
    public void setUpdateStep(int step) {
        // Touches views, so it must run on the UI thread. Background code reaches it through
        // runOnUiThread or mUIHandler.
        mUpdateStep = step;

        // Only the has_new step gets the filled button style. Every other step uses the outlined
        // one.
        if (step == LuFirmwareUpdateStep_has_new) {
            btn_operate.setTextColor(ContextCompat.getColor(m_context,R.color.colorWhite));
            btn_operate.setBackground(getDrawable(R.drawable.theam_confirm_button_style));
        } else {
            btn_operate.setTextColor(ContextCompat.getColor(m_context,R.color.theamHighlightColor));
            btn_operate.setBackground(getDrawable(R.drawable.lu_confirm_button_style));
        }

        // Each case picks one of two panels: ll_doing with the animation for running work, or
        // ll_state with an icon and text for a result. It also sets the button's visibility and
        // label.
        switch (mUpdateStep) {
            // The button is hidden so that nothing can be started while the check runs.
            case LuFirmwareUpdateStep_check_new: //checking new ver
                ll_doing.setVisibility(View.VISIBLE);
                ll_state.setVisibility(View.GONE);
                btn_operate.setVisibility(View.GONE);
                if (updateType == LuFWInfoModel.LuFirmwareUpdateType_database) {
                    tv_doing.setText(R.string.cytavex_firmware_checking_database);
                } else if (updateType == LuFWInfoModel.LuFirmwareUpdateType_firmware) {
                    tv_doing.setText(R.string.cytavex_firmware_checking);
                }
                break;


            case LuFirmwareUpdateStep_no_new: //no update
                ll_doing.setVisibility(View.GONE);
                ll_state.setVisibility(View.VISIBLE);
                btn_operate.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.mipmap.state_ok);
                tv_state.setText(R.string.cytavex_firmware_latest_ver);
                tv_state.setTextColor(ContextCompat.getColor(m_context,R.color.generalTextColor));
                if (updateType == LuFWInfoModel.LuFirmwareUpdateType_database) {
                    btn_operate.setText(R.string.cytavex_firmware_check_database_update_title);
                } else if (updateType == LuFWInfoModel.LuFirmwareUpdateType_firmware) {
                    btn_operate.setText(R.string.cytavex_firmware_check_update_title);
                }

                break;

            case LuFirmwareUpdateStep_has_new: //has_new ver
                ll_doing.setVisibility(View.GONE);
                ll_state.setVisibility(View.VISIBLE);
                btn_operate.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.mipmap.state_ok);
                if (updateType == LuFWInfoModel.LuFirmwareUpdateType_database) {
                    // The new version from the model is placed into the localized message.
                    // Locale.ENGLISH only fixes how the values are formatted.
                    tv_state.setText(String.format(Locale.ENGLISH, getString(R.string.cytavex_firmware_has_new_database_tip), mFWModel.latestVer));
                } else if (updateType == LuFWInfoModel.LuFirmwareUpdateType_firmware) {
                    tv_state.setText(String.format(Locale.ENGLISH, getString(R.string.cytavex_firmware_has_new_firmware_tip), mFWModel.latestVer));
                }
                tv_state.setTextColor(ContextCompat.getColor(m_context,R.color.generalTextColor));
                btn_operate.setText(R.string.cytavex_firmware_download_firmeare);
                break;

            case LuFirmwareUpdateStep_check_new_neterror: //checknew_neterror
                ll_doing.setVisibility(View.GONE);
                ll_state.setVisibility(View.VISIBLE);
                btn_operate.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.mipmap.state_failed);
                tv_state.setText(R.string.cytavex_firmware_check_failed);
                tv_state.setTextColor(ContextCompat.getColor(m_context,R.color.theamHighlightColor));
                if (updateType == LuFWInfoModel.LuFirmwareUpdateType_database) {
                    btn_operate.setText(R.string.cytavex_firmware_check_database_update_title);
                } else if (updateType == LuFWInfoModel.LuFirmwareUpdateType_firmware) {
                    btn_operate.setText(R.string.cytavex_firmware_check_update_title);
                }
                break;

            // The button stays visible as Cancel, which confirmBtnAction routes to cancelDownload.
            case LuFirmwareUpdateStep_downloading: //downloading
                ll_doing.setVisibility(View.VISIBLE);
                ll_state.setVisibility(View.GONE);
                btn_operate.setVisibility(View.VISIBLE);
                tv_doing.setText(R.string.cytavex_firmware_download_firmeare_doing_tip);
                btn_operate.setText(R.string.cytavex_cancel);
                break;

            case LuFirmwareUpdateStep_downloaded: //downloaded
                ll_doing.setVisibility(View.GONE);
                ll_state.setVisibility(View.VISIBLE);
                btn_operate.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.mipmap.state_ok);
                if (updateType == LuFWInfoModel.LuFirmwareUpdateType_database) {
                    tv_state.setText(String.format(Locale.ENGLISH, getString(R.string.cytavex_firmware_download_database_ok_tip), mFWModel.latestVer));
                } else if (updateType == LuFWInfoModel.LuFirmwareUpdateType_firmware) {
                    tv_state.setText(String.format(Locale.ENGLISH, getString(R.string.cytavex_firmware_download_firmeare_ok_tip), mFWModel.latestVer));
                }
                tv_state.setTextColor(ContextCompat.getColor(m_context,R.color.generalTextColor));
                btn_operate.setText(R.string.cytavex_firmware_upload_firmware);
                break;

            case LuFirmwareUpdateStep_download_failed: //download_failed
                ll_doing.setVisibility(View.GONE);
                ll_state.setVisibility(View.VISIBLE);
                btn_operate.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.mipmap.state_failed);
                tv_state.setText(R.string.cytavex_firmware_download_firmeare_failed_tip);
                tv_state.setTextColor(ContextCompat.getColor(m_context,R.color.theamHighlightColor));

                btn_operate.setText(R.string.cytavex_firmware_download_firmeare);
                break;

            // As during downloading, the button stays visible as Cancel, which routes to
            // cancelUpload.
            case LuFirmwareUpdateStep_uploading: //updating
                ll_doing.setVisibility(View.VISIBLE);
                ll_state.setVisibility(View.GONE);
                btn_operate.setVisibility(View.VISIBLE);
                tv_doing.setText(R.string.cytavex_firmware_upload_firmeare_doing_tip);
                btn_operate.setText(R.string.cytavex_cancel);
                break;

            case LuFirmwareUpdateStep_uploaded: //updated
                ll_doing.setVisibility(View.GONE);
                ll_state.setVisibility(View.VISIBLE);
                btn_operate.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.mipmap.state_ok);
                tv_state.setText(R.string.cytavex_firmware_upload_firmeare_ok_tip);
                tv_state.setTextColor(ContextCompat.getColor(m_context,R.color.generalTextColor));
                btn_operate.setText(R.string.cytavex_done);
                break;

            case LuFirmwareUpdateStep_uploadFailed: //upload firmware failed
                ll_doing.setVisibility(View.GONE);
                ll_state.setVisibility(View.VISIBLE);
                btn_operate.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.mipmap.state_failed);
                tv_state.setText(R.string.cytavex_firmware_upload_firmeare_failed);
                tv_state.setTextColor(ContextCompat.getColor(m_context,R.color.theamHighlightColor));
                btn_operate.setText(R.string.cytavex_firmware_upload_firmware);
                break;
            case LuFirmwareUpdateStep_uploadFailed_nocard: //upload failed, no SD card
                ll_doing.setVisibility(View.GONE);
                ll_state.setVisibility(View.VISIBLE);
                btn_operate.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.mipmap.state_failed);
                tv_state.setText(R.string.cytavex_firmware_nocard);
                tv_state.setTextColor(ContextCompat.getColor(m_context,R.color.theamHighlightColor));
                btn_operate.setText(R.string.cytavex_firmware_upload_firmware);
                break;
        }
    }

    /**
     * Runs on the UI thread after the device and SD checks. It re-reads the last reply so that
     * fwState is current, unpacks the package, and starts sending the first file.
     */
    private void doUploadFirmware() {
        if (latestVerInfo != null) {
            try {
                mFWModel.updateLatestInfo(m_context, latestVerInfo, updateType == LuFWInfoModel.LuFirmwareUpdateType_database);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // If the device already has the latest version, there is nothing to send and the screen
        // shows that state.
        if (mFWModel.fwState == LuFWInfoModel.LuFWState_islatest) {
            setUpdateStep(LuFirmwareUpdateStep_no_new);
            return;
        }

        setUpdateStep(LuFirmwareUpdateStep_uploading);

        // The path must end in a four-character extension. For example, ".../fw.zip" gives the
        // folder ".../fw".
        String tempUnZipName = mFWModel.fwFilepath;
        // strip the ".zip" extension to get the unpacked folder
        String unZipName = tempUnZipName.substring(0, tempUnZipName.length() - 4);
        File unZipNameFile = new File(unZipName);
        if (unZipNameFile.exists()) {
            // Emptied first: a folder that still holds files is not deleted, and they would be sent
            // again with the new ones.
            File[] oldFiles = unZipNameFile.listFiles();
            for (int i = 0; oldFiles != null && i < oldFiles.length; i++) oldFiles[i].delete();
            unZipNameFile.delete();
        }
        // Both are reset so that a retry after a failure or cancel starts again from the first
        // file.
        willUploadPathArr.clear();
        uploadPathIndex = 0;

        // The loop below lists unZipName, so the archive is expected to unpack into a folder named
        // like the zip, under FIRMWARE_FILE_PATH.
        if (LuFileManager.upZipFile(mFWModel.fwFilepath, LuFileManager.FIRMWARE_FILE_PATH)) {
            File unZipDir = new File(unZipName);
            String filePaths[] = unZipDir.list();
            // File.list gives no guaranteed order, and the upload order follows it.
            for (int i=0 ; i<filePaths.length ; i++) {
                String filePath = LuFileManager.appendingPathComponent(unZipDir.getPath(), filePaths[i]);
                File file = new File(filePath);
                if (file.isDirectory()) {// directories are skipped
                    continue;
                }

                // files are uploaded under upper-case names
                String fileName = file.getName().toUpperCase();
                // Only the file name part is upper-cased. For example, ".../fw/app.bin" becomes
                // ".../fw/APP.BIN".
                String newPath = filePath.replace(file.getName(), fileName);
                file.renameTo(new File(newPath));
                willUploadPathArr.add(newPath);
            }

            LuLog.d(TAG, "willUploadPathArr: " + willUploadPathArr);

        } else {
            LuLog.e(TAG, "unzip firmware failed");
        }

        // An empty list means the unpacking failed or the archive had no plain files. Either way,
        // the upload step fails without contacting the device.
        if (willUploadPathArr.size() > 0) {
            uploadPathIndex = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only the first file is sent here. Each later file is started by
                    // uploadFinished after the previous one succeeds.
                    LuPushServerHandler.getInstance(m_context).uploadFirmware(mDataCenter.getUploadFirmwareUrl(), new File(willUploadPathArr.get(uploadPathIndex)));
                }
            }).start();
        } else {
            setUpdateStep(LuFirmwareUpdateStep_uploadFailed);
        }
    }

    @Override
    public void downloadFinished(boolean isOk) {
        // After the screen is left, the result is dropped, so no view is touched.
        if (isCanceled) {
            return;
        }

        if (isOk) {
            // Marks the package as stored locally, so that code reading fwState afterwards treats
            // the download as done.
            mFWModel.fwState = LuFWInfoModel.LuFWState_did_download;
            // The callback's thread is not controlled here, so the step change is moved onto the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUpdateStep(LuFirmwareUpdateStep_downloaded);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A cancelled download also ends as failed; the screen has left
                    // downloading then.
                    if (mUpdateStep == LuFirmwareUpdateStep_downloading)
                        setUpdateStep(LuFirmwareUpdateStep_download_failed);
                }
            });
        }
    }

    @Override
    public void uploadFinished(boolean isOk) {
        Log.d(TAG, "upload finished..." + isOk);
        if (isCanceled) {
            return;
        }

        if (isOk == true) {
            // For example, with three files: after file 0 succeeds the index becomes 1, which is
            // below 3, so file 1 starts. After file 2 succeeds the index becomes 3, which ends the
            // loop.
            uploadPathIndex++;
            if (uploadPathIndex < willUploadPathArr.size()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LuPushServerHandler.getInstance(m_context).uploadFirmware(mDataCenter.getUploadFirmwareUrl(), new File(willUploadPathArr.get(uploadPathIndex)));
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Waits one second after the last file before asking the device to
                            // apply the update. The uploaded step is shown only after that request
                            // returns.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        LuRTSPDataCenter.shareInstance().excuteUpdateFirmware();
                        Message msg = new Message();
                        msg.what = g_firmware_update_step_msg;
                        msg.arg1 = LuFirmwareUpdateStep_uploaded;
                        msg.obj = 1.0f;
                        mUIHandler.sendMessage(msg);
                    }
                }).start();
            }
        } else {
            // One failed file fails the whole upload, and the remaining files are not sent. A
            // retry starts over from the first file.
            Message msg = new Message();
            msg.what = g_firmware_update_step_msg;
            msg.arg1 = LuFirmwareUpdateStep_uploadFailed;
            mUIHandler.sendMessage(msg);
        }
    }

    @Override
    public void updateUploadProgress(float progress) {
        // Each file is given an equal share of the total. For example, with 4 files, index 1 and
        // progress 0.5: the share is 0.25 and the total is 0.25 + 0.125 = 0.375. With an empty
        // list, the float division yields Infinity rather than throwing.
        float averageProgress = 1.0f / willUploadPathArr.size();
        float newProgress = uploadPathIndex * averageProgress + progress * averageProgress;
        LuLog.d(TAG, String.format(Locale.ENGLISH, "progress %f, scale %f, _uploadPathIndex %d, newProgress %f", progress, averageProgress, uploadPathIndex, newProgress));
    }

    @Override
    public void downloadSize(float size) {
    }

    @Override
    protected int getContentView() {
        // Provides the layout that holds the views bound above.
        return R.layout.activity_firmware_update;
    }
}
