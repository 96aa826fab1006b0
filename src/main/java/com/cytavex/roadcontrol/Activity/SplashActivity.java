/*
 * Shows a full-screen launch animation, checks permissions on every start, and then opens the
 * device type screen. onCreate sets up the window before the base onCreate, then extends into the
 * notch and starts the frame animation. onStart runs the generated permission dispatcher, and each
 * outcome (granted, denied, or "ask again") schedules the same navigation 3000 ms later. onStop
 * removes pending callbacks from the shared handler, so leaving the screen cancels that navigation
 * until the next onStart schedules it again.
 */
package com.cytavex.roadcontrol.Activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;

import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.Tools.LuLog;
import com.cytavex.roadcontrol.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

import permissions.dispatcher.PermissionRequest;

public class SplashActivity extends LuBasicActivity {
    @BindView(R.id.iv_animal)
    ImageView   iv_animal;

    /**
     * new Handler() attaches to the Looper of the thread that creates the activity, so the posted
     * navigation runs on that thread.
     */
    private     Handler handler = new Handler();
    AnimationDrawable launchAnimation = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags hide the status bar for the whole life of the window.
        Window window = getWindow();
        // 隐藏状态栏
        // 定义全屏参数
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // 设置当前窗体为全屏显示
        window.setFlags(flag, flag);

        // requestWindowFeature throws once content has been added to the window, so the window
        // setup above has to stay ahead of this call.
        super.onCreate(savedInstanceState);
        //将应用扩展到刘海屏区域
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        setupSubviews();
        LuLog.d(TAG, "onCreate ....SplashActivity ");
    }

    @Override
    public void setupSubviews() {

        // The cast requires iv_animal's drawable to be an AnimationDrawable, such as a frame
        // animation list, or it throws ClassCastException; iv_animal must also already be bound
        // here.
        launchAnimation = (AnimationDrawable)iv_animal.getDrawable();
        launchAnimation.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LuLog.d(TAG, "SplashActivity is onStart...");
        // Because this runs on every start, returning to the splash after onStop repeats the check
        // and posts the navigation again.
        SplashActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The navigation still pending is dropped; the next onStart schedules it again.
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * After 3000 ms this opens Cytavex_DeviceTypeActivity and finishes the splash, so the back
     * button does not return to it.
     */
    private void gotoMainActivity() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LuUtils.gotoActivity(m_context, Cytavex_DeviceTypeActivity.class, null);
                finish();
            }
        }, 3000);

    }

    public void permissionSucceed() {
        LuLog.d(TAG, "permissionSucceed");
        gotoMainActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to the dispatcher
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        LuLog.d(TAG, "onRequestPermissionsResult");
    }

    /**
     * The rationale step shows nothing; it immediately asks the dispatcher to request the
     * permissions again.
     */
    public void permissionShowRationable(final PermissionRequest request) {
        LuLog.d(TAG, "permissionShowRationable");
        request.proceed();
    }

    /**
     * A denial does not stop the app: it takes the same delayed navigation as success.
     */
    public void permissionDenied() {
        LuLog.d(TAG, "permissionDenied");
        gotoMainActivity();
    }

    public void permissionAskAgain() {
        LuLog.d(TAG, "permissionAskAgain");
        gotoMainActivity();
    }
}
