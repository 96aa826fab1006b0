/*
 * Sets up process-wide state when the app process starts. It fills the static path fields of
 * LuFileManager from app-specific external directories and, if the stored logcat toggle is on,
 * sends logcat output to a file. It then installs the crash handler, initializes the RTSP data
 * center and registers lifecycle callbacks, and on API 26+ creates a notification channel. A
 * static reference to the instance lets other classes reach it through shareInstance. The
 * callbacks count the started activities. A separate list, filled only by callers of addActivity,
 * is what finishAllActivity and exit act on.
 */
package com.cytavex.roadcontrol.Tools;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.LifecycleObserver;

import com.cytavex.roadcontrol.DataCenter.LuRTSPDataCenter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class LuBasicApplication extends Application implements LifecycleObserver {

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    public final String TAG = this.getClass().getName();

    public static boolean g_enableNotification = true;


    /**
     * Assigned in onCreate; shareInstance returns null before that has run.
     */
    private static LuBasicApplication g_application;
    /**
     * Holds only the activities passed to addActivity; the lifecycle callbacks below never add to
     * it.
     */
    private ArrayList<Activity> mActivities = new ArrayList<Activity>();
    public static Context m_context;

    public static LuBasicApplication shareInstance() {
        return g_application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        g_application = this;
        LuLog.d(TAG,"onCreate LuBasicApplication");
        m_context = getApplicationContext();
        // Each path gets a trailing slash so callers can append a file name directly; if
        // getExternalFilesDir returns null, string concatenation yields the text null/.
        LuFileManager.IMAGE_FILE_PATH = getExternalFilesDir("Images") + "/";
        LuFileManager.VIDEO_FILE_PATH = getExternalFilesDir("Videos") + "/";
        // Must be set before LuCrashHandler is first touched: that class copies APP_LOG_PATH into
        // its own field when its single instance is created.
        LuFileManager.APP_LOG_PATH = getExternalFilesDir("Logs") + "/";
        LuFileManager.THUMB_FILE_PATH = getExternalFilesDir("Thumbnail") + "/";
        LuFileManager.TMP_FILE_PATH = getExternalCacheDir() + "/";
        LuFileManager.FIRMWARE_FILE_PATH = getExternalFilesDir("Firmware") + "/";
        LuFileManager.GPS_FILE_PATH = getExternalFilesDir("GPS") + "/";
        LuFileManager.initLocalDir(m_context);
        // 打开本地 log
        LuLog.isLogcatMode = LuDefaultSetting.isOpenedLogcat(m_context);
        // The logcat file goes in the "Log" directory, separate from the "Logs" directory used for
        // APP_LOG_PATH; with a null directory the path becomes /appLog.txt.
        File logDir = getExternalFilesDir("Log");
        String logDirPath = logDir != null ? logDir.getPath() : "";
        if (logDir != null && !logDir.exists()) {
            logDir.mkdir();
        }
        LuLog.logpath = logDirPath + "/appLog.txt";

        if (LuLog.isLogcatMode) {
            try {
                LuLog.i(TAG, "打开本地Log: " + LuLog.logpath);
                // Clears the existing logcat buffer first, then starts a logcat process that
                // writes timestamped lines to logpath; neither process is waited on.
                Runtime.getRuntime().exec("logcat -c");
                Runtime.getRuntime().exec("logcat -f " + LuLog.logpath + " -v time");
            } catch (IOException e) {
                LuLog.e(TAG, "Error: 打开本地 Log 失败。");
            }
        }
        LuLog.i(TAG, String.format(Locale.ENGLISH, "------------------launch with version %s----------------", LuUtils.getAppVersion(m_context)));

        // 监听应用程序闪退
        LuCrashHandler.getInstance().init(getApplicationContext());
        LuRTSPDataCenter.shareInstance().initDataCenter(m_context);
        // Registered during onCreate, so the counting callbacks see every activity from the first
        // one.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        NotificationManager notificationManager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O (API 26); earlier versions skip this
        // block. Notifications must use the id "Road Control" to land in this high-importance
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Road Control",
                    "Road Control", NotificationManager.IMPORTANCE_HIGH);

            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Time of the last setEnableExitAPP call that was not dropped; used for the 100 ms debounce.
     */
    private long mLastSetExitStateTime = 0;
    private boolean isCheckingExit = false;
    private int mActivityCount = 0;

    public boolean isEnableExitAPP = false;
    public boolean isIgnoreAutoExitAPP = false;
    /**
     * Unless isNow is true, calls within 100 ms of the last accepted one are dropped: accepted at
     * t=1000, a call at t=1050 is ignored, one at t=1100 is accepted. An accepted call stores the
     * flag and then calls checkWillExitAPP.
     */
    public void setEnableExitAPP(boolean isEnableExitAPP,boolean isNow) {
        if (!isNow && System.currentTimeMillis() - mLastSetExitStateTime < 100) {
            return;
        }
        mLastSetExitStateTime = System.currentTimeMillis();
        this.isEnableExitAPP = isEnableExitAPP;
        checkWillExitAPP();
    }

    /**
     * Sets isCheckingExit and starts a thread that clears it after about one second; any call made
     * while it is set returns at once.
     */
    public void checkWillExitAPP() {
        if (isCheckingExit) {
            return;
        }
        isCheckingExit = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reached even when the sleep is interrupted, because the catch block falls
                // through.
                isCheckingExit = false;
            }
        }).start();
    }


    Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
            LuLog.d(TAG, "onActivityCreated..... ");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Counts started activities that have not stopped. When moving between activities, the
            // new one starts before the old one stops, so the count stays above zero.
            mActivityCount++;
            isEnableExitAPP = true;
            LuLog.d(TAG, "onActivityStarted mActivityCount = " + mActivityCount);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LuLog.d(TAG, "onActivityResumed..... ");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LuLog.d(TAG, "onActivityPaused..... ");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The count reaches zero only when the last visible activity stops, i.e. the app has
            // gone to the background.
            mActivityCount--;
            LuLog.d(TAG, "onActivityStopped mActivityCount = " + mActivityCount);
            // mActivityCount 为 0 时说明 app 在后台
            if (mActivityCount == 0 && !isIgnoreAutoExitAPP) {
                checkWillExitAPP();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle saveInstanceState) {
            LuLog.d(TAG, "onActivitySaveInstanceState..... ");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LuLog.d(TAG, "onActivityDestroyed..... ");
        }
    };

    /**
     * No duplicate check; adding the same activity twice stores it twice, and removeActivity
     * removes one occurrence per call.
     */
    public void addActivity(Activity activity){
        mActivities.add(activity);
    }


    public void removeActivity(Activity activity){
        if (mActivities.contains(activity)){
            mActivities.remove(activity);
        }
    }

    public void finishAllActivity(){
        for (int i = 0; i < mActivities.size(); i++) {
            mActivities.get(i).finish();
        }
        // The list is emptied after the loop whatever finish() does, so a later call finishes
        // nothing twice.
        mActivities.clear();
    }


    /**
     * Finishes every tracked activity and then kills the process; System.exit runs only if
     * killProcess has not already ended it.
     */
    public void exit(){
        //退出所有的activity
        finishAllActivity();
        //结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
