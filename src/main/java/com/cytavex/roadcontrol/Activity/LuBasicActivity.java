/*
 * Base screen that other screens extend: onCreate inflates the layout from getContentView, binds
 * views with ButterKnife, registers with the application's activity list and derives a short log
 * tag, and onDestroy undoes the binding and registration. It also gives subclasses shared helpers
 * for a custom action bar, status bar styling, keyboard hiding, single toasts and navigation. A
 * main-thread UIHandler forwards messages to an overridable handleMessage. A repeating timer calls
 * timerAction once per interval until stopTimer runs.
 */
package com.cytavex.roadcontrol.Activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cytavex.roadcontrol.Tools.LuBasicApplication;
import com.cytavex.roadcontrol.Tools.LuLog;
import com.cytavex.roadcontrol.Tools.LuUtils;
import com.cytavex.roadcontrol.View.LuActionBar;
import com.cytavex.roadcontrol.View.LuDialog;

import java.util.Locale;

public abstract class LuBasicActivity extends AppCompatActivity implements LuActionBar.LuActionBarCallback {
    /**
     * Replaced in onCreate by the simple class name, so log lines stay short.
     */
    public String TAG = getClass().getName();
    public Context m_context = null;
    /**
     * Shared dialog instance obtained once when the activity object is built.
     */
    public LuDialog mDialog = LuDialog.getInstance();

    public FrameLayout mActionBar = null;

    public boolean mIsFirstAppear = true;

    /**
     * Created in onCreate on the main thread, so posted messages are handled on the UI thread.
     */
    public UIHandler mUIHandler = null;
    Unbinder mUnbinder = null; // ButterKnife的Unbinder，用于解除绑定

    // 定时器处理
    private Handler mTimerHandler = null;
    private boolean isStartTimer = false; // 是否已启动定时器
    private TimerRunnable mRunnable = null;
    private int mTimerMSecond = 0; // 设置定时器间隔毫秒
    /**
     * Reset to 0 by startTimer and raised by one per tick in timerAction.
     */
    public int mTimerCount = 0; // 定时器次数

    private Toast mToast = null;

    private boolean m_bEnableHideKeyboard = false;

    // region 覆盖的方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView()); // 设置界面xml
        // Binding needs the inflated view tree, so it must follow setContentView.
        mUnbinder = ButterKnife.bind(this); // 必须加在setContentView之后
        LuBasicApplication.shareInstance().addActivity(this);
        // 取包名中的Activity类名(不带包的)
        String activityName = getClass().getName();
        // For "com.a.b.MainActivity" the last dot is at index 7, so TAG becomes "MainActivity"; a
        // name with no dot keeps the full name.
        if (activityName.lastIndexOf(".") > 0) {
            TAG = activityName.substring(activityName.lastIndexOf(".") + 1);
        }
        m_context = this;
        mUIHandler = new UIHandler();
    }

    /**
     * 沉浸状态栏
     */
    protected void translucentStatusBar() {
        translucentStatusBar(false);
    }
    
    /**
     * 沉浸状态栏
     *
     * @param blightColor false:黑色字体(仅支持android 6.0及以上版本),true:白色字体
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void translucentStatusBar(boolean blightColor) {
        // From 5.0 the content is laid out under a transparent status bar; on 4.4 only the
        // translucent flag is available; older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The light status bar flag gives dark icons, which the platform honours only from
            // 6.0.
            if (!blightColor)
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            else
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){//透明状态栏@TargetApi(19)
            Window window = getWindow();
            // 设置透明状态栏,这样才能让 ContentView 向上
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LuLog.d(TAG, "............onResum");
        // The screen stays on only while this screen is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
    }

    @Override
    protected void onPause() {
        super.onPause();
        LuLog.d(TAG, "............onPause");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 清除常亮标识
    }

    @Override
    protected void onStart() {
        super.onStart();
        LuLog.d(TAG, "............onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LuLog.d(TAG, "............onStop");
    }

    @Override
    protected void onDestroy() {
        LuLog.d(TAG, "onDestroy...");
        // Unbinding happens before super.onDestroy so bound views are released while the activity
        // is being torn down.
        mUnbinder.unbind();
        LuBasicApplication.shareInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through willReturnBack, so a subclass can override one method to
        // change back behaviour.
        willReturnBack();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN and only after setEnableHideKeyboard(true); the event is still
        // passed to super, so the touch reaches the views as usual.
        if (m_bEnableHideKeyboard && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (LuUtils.isShouldHideSoftKeyBoard(v, ev)) {
                LuUtils.hideSoftKeyBoard(m_context, v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // endregion

    /**
     * 设置ActionBar的显示隐藏状态
     * @param bHide true:隐藏,false:显示
     */
    public void hideActionBar(boolean bHide) {
        // Does nothing when the theme provides no support action bar.
        ActionBar actionbar = getSupportActionBar();
        if (null != actionbar) {
            if (bHide) {
                actionbar.hide();
            } else {
                actionbar.show();
            }
        }
    }

    /**
     * 启用自定义ActionBar
     */
    public void applayCustomActionBar(String strTitle) {
        ActionBar actionbar = getSupportActionBar();
        if (null != actionbar) {
            // Showing only the custom view removes the default title and home icon.
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar = new LuActionBar(m_context);
            ActionBar.LayoutParams matchLayoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionbar.setCustomView(mActionBar, matchLayoutParams);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The custom view's parent is read as the Toolbar so its default left inset can be
                // removed.
                Toolbar toolbar = (Toolbar) mActionBar.getParent();
                toolbar.setContentInsetsAbsolute(0, 0); // 解决Toolbar左侧默认的间距问题
                actionbar.setElevation(0); // 去掉默认标题栏的阴影
            }
        }
        LuActionBar newActionBar = (LuActionBar)mActionBar;
        newActionBar.setTitle(strTitle); // 设置标题
        newActionBar.setInterface(this); // 设置监听
    }

    /**
     * 显示隐藏返回按钮
     * @param bHide true:隐藏,false:显示
     */
    public void hideBackBtn(boolean bHide) {
        // Has no effect until applayCustomActionBar has created mActionBar.
        if (null != mActionBar) {
            LuActionBar actionBar = (LuActionBar)mActionBar;
            actionBar.showNormalLeftBtn(!bHide);
        }
    }

    /**
     * 设置是否允许点击非编辑区域自动隐藏键盘
     * @param bEnable true:允许
     */
    public void setEnableHideKeyboard(boolean bEnable) {
        m_bEnableHideKeyboard = bEnable;
    }

    /**
     * 隐藏系统键盘
     */
    public void hideKeyboard() {
        View v = getCurrentFocus();
        if (null != v) {
            LuUtils.hideSoftKeyBoard(m_context, v.getWindowToken());
        }
    }

    /**
     * 显示Toast消息
     * @param context 上下文对象
     * @param msg 消息
     */
    public void showMessage(Context context, int msg) {
        // Resolves a string resource id, then uses the String overload.
        showMessage(context, context.getString(msg));
    }

    /**
     * 显示Toast消息
     * @param context 上下文对象
     * @param strmsg 消息字符串
     */
    public void showMessage(Context context, String strmsg) {
        // Null or empty text shows nothing.
        if (null == context || null == strmsg || strmsg.equals("")) {
            return;
        }
        // Cancels the toast still on screen so rapid calls replace it instead of queueing.
        if(null != mToast){
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(context, strmsg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * 跳转activity,清除其上的activity,并把该activity作为栈顶
     * @param toRootActivityClass 栈顶activity
     */
    public void gotoRootActivity(Class<?> toRootActivityClass) {
        Intent intent = new Intent(m_context, toRootActivityClass);
        // If the target is already in the task, the screens above it are finished and the existing
        // instance gets the intent in onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        m_context.startActivity(intent);
    }
    
    /**
     * Layout resource id for setContentView in onCreate.
     */
    protected abstract int getContentView(); // 必须重写界面，设置界面xml

    public void setupSubviews() {

    }

    public void supportBtnAction(View view) {
        // Opens a fixed web page in whatever app handles ACTION_VIEW for it.
        String url = String.format(Locale.ENGLISH, "https://www.dashcam-vendor.example");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void adviseBtnAction(View view) {
        String url = String.format(Locale.ENGLISH, "https://www.dashcam-vendor.example/catalog/combo-devices/dashcam-wifi/");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void reconnectBtnAction(View view) {

    }

    /*********************
     * 继承类需要实现的接口 Start
     ****************************/
    public class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hands every message to the activity's own handleMessage, which subclasses override.
            LuBasicActivity.this.handleMessage(msg);
        }
    }

    /**
     * Default only logs; subclasses override it to handle messages sent to mUIHandler.
     */
    public void handleMessage(Message msg) {
        LuLog.d(TAG, "need extens by child activity...");
    }

    /******************** 定时器处理的方法 Start **************************/

    /**
     * 启动定时器
     *
     * @param millisecond 定时器间隔毫秒
     */
    public void startTimer(int millisecond) {
        // Calling again while running resets the count and interval; the pending runnable uses the
        // new interval from its next post, and no second runnable is added.
        mTimerCount = 0;
        mTimerMSecond = millisecond;
        if (null == mTimerHandler) {
            mTimerHandler = new Handler();
        }
        if (null == mRunnable) {
            mRunnable = new TimerRunnable();
            // The first tick comes one interval after the call, not at once; with 1000 ms,
            // timerAction runs at about 1 s, 2 s, 3 s.
            mTimerHandler.postDelayed(mRunnable, mTimerMSecond);
        }
    }

    /**
     * 关闭定时器
     */
    public void stopTimer() {
        isStartTimer = false;
        LuLog.d(TAG, "stopTimer...");
        if (null != mRunnable) {
            LuLog.d(TAG, "stopTimer...22");
            // Removes the pending tick and clears the handler so the next startTimer builds a new
            // one.
            mTimerHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            mTimerHandler = null;
        }
    }

    public void timerAction() {
        LuLog.d(TAG, "timer action...");
        // An override must call this implementation if it relies on mTimerCount.
        mTimerCount++;
    }

    /******************** 定时器处理的方法 End ****************************/

    /******************** 内部类 Start ********************************/
    private class TimerRunnable implements Runnable {
        public void run() {
            timerAction();
            // After stopTimer the handler is null, so a tick that is already running does not
            // reschedule.
            if (mTimerHandler != null)
                mTimerHandler.postDelayed(this, mTimerMSecond);
        }
    }

    /*********************** 内部类 end ******************************/
    @Override
    public void willReturnBack() {
        // Part of the action bar callback interface and the target of onBackPressed; the default
        // closes the screen.
        finish();
    }

    @Override
    public void editBtnAction() {

    }
}
