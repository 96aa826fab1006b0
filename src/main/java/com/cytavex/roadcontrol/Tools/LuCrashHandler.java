/*
 * Replaces the process's default uncaught-exception handler with a single shared instance; init
 * must run first to install it and to keep the previous handler. On a crash it shows a toast on a
 * looper thread of its own and writes device info plus the stack trace to a timestamped file. It
 * then waits two seconds and finishes the activities that LuBasicApplication tracks. After one
 * more second it kills the process.
 */
package com.cytavex.roadcontrol.Tools;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.cytavex.roadcontrol.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class LuCrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "LuCrashHandler";

    private static LuCrashHandler g_crashHandler = new LuCrashHandler();

    private Context m_context;

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Copied when the class initializes, together with the singleton, so a later change to
     * LuFileManager.APP_LOG_PATH is not seen here.
     */
    private String mCrashLogDir = LuFileManager.APP_LOG_PATH;

    private LuCrashHandler() {
    }

    public static LuCrashHandler getInstance() {
        return g_crashHandler;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public int init(Context context){
        m_context = context;
        // Kept so that exceptions handleException declines go on to the previous handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        return 0;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable; if no previous handler exists,
        // that case still falls through to the shutdown path.
        if (!handleException(ex) && null != mDefaultHandler) {
            mDefaultHandler.uncaughtException(thread, ex);
            return;
        }

        try {
            // The toast runs on another thread, so this pause gives it time to appear before
            // activities finish.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            LuLog.e(TAG,"Error : ",e);
        }
        // Relies on LuBasicApplication.onCreate having run; otherwise shareInstance returns null.
        LuBasicApplication.shareInstance().finishAllActivity();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LuLog.e(TAG,"Error : ",e);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                // A Toast needs a Looper on its thread; prepare creates one and loop keeps the
                // thread running so the toast can show.
                Looper.prepare();
                Toast toast = Toast.makeText(m_context, m_context.getString(R.string.cytavex_crash_tip), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Looper.loop();
            }

        }.start();

        // Uses m_context, so init must have been called before any crash.
        String result = saveCrashInfo2File(m_context, ex);
        LuLog.w(TAG, "handleException: 闪退处理 结束" + result);
        return true;
    }

    private String saveCrashInfo2File(Context context, Throwable ex) {
        StringBuffer sb = new StringBuffer();
        sb.append(BuildHelper.getDeviceInfo(context));
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        // printStackTrace includes the "Caused by" sections of the whole cause chain.
        ex.printStackTrace(pw);
        pw.close();
        String result = writer.toString();
        sb.append(result);
        try {
            // The name carries the time to the second, so two crashes in the same second share a
            // name and the later write replaces the earlier file.
            String time = DateUtil.parseDateToStr(new Date(), "yyyyMMddHHmmss");
            String fileName = "Crash" + time + ".txt";
            File logDir = new File(mCrashLogDir);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            // The path is plain concatenation and relies on APP_LOG_PATH ending in a slash.
            try (FileOutputStream fos = new FileOutputStream(mCrashLogDir + fileName)) {
                fos.write(sb.toString().getBytes());
                fos.flush();
            }
            LuLog.e(TAG, "崩溃日志: \n" + sb.toString());
            return mCrashLogDir + fileName;
        } catch (Exception e) {
            LuLog.e(TAG, "an error occured while writing file...", e);
        }
        // Reached only when writing fails; handleException still returns true, so the shutdown
        // path runs.
        return null;
    }


}
