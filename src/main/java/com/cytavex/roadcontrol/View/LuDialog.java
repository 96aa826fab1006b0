/*
 * Shows one modal dialog at a time through a shared singleton: either a loading spinner or a HUD
 * tip, each with an optional caption on a rounded translucent background. showLoad and showHudTip
 * inflate the content and pass it to the private show. show closes any dialog already open, stores
 * the caller's callback and code in shared fields, and displays the new one. A non-negative
 * timeout then queues a handler message whose what equals that code, and when it fires the
 * callback's onLuDialogTimeOut receives the code. close removes the pending message, reports
 * onLuDialogDismiss and resets the code to -1; because mDialog, mInterface and mWhat are shared,
 * only the latest caller gets callbacks.
 */
package com.cytavex.roadcontrol.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.noober.background.drawable.DrawableCreator;
import com.cytavex.roadcontrol.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class LuDialog implements DialogInterface.OnDismissListener {

    private static final String TAG = "LuDialog";

    /**
     * Built once at class load; getInstance always returns it, so every caller shares the fields
     * below.
     */
    private static final LuDialog SingleClass = new LuDialog();

    private LuDialogCallback mInterface = null;
    private MyDialog mDialog = null;
    /**
     * Code of the current dialog, also used as the what of its timeout message; -1 when nothing is
     * open.
     */
    public int mWhat = -1;
    private TextView mLoadTipTextView = null;

    private List<Map.Entry<String, Integer>> MapEntryList = null;

    public interface LuDialogCallback {
        void onLuDialogTimeOut(int code);

        void onlxDialotChose(int code, Map.Entry<String, Integer> Id);

        void onLuDialogDismiss(int code);

        void onLuDialogCommit(int code);

        void onLuDialogCancel(int code);
    }

    public static LuDialog getInstance() {
        return SingleClass;
    }

    public boolean isShowing() {
        return !(mDialog == null || !mDialog.isShowing());
    }

    public void showLoad(Context context, LuDialogCallback callback, int code, long timeout, String title) {
        if (context == null)
            return;
        View view = LayoutInflater.from(context).inflate(R.layout.lx_dialog_load, null);
        View loadView = view.findViewById(R.id.lxDialogLoadView);
        TextView tvTitle = view.findViewById(R.id.lxDialogLoadTipText);
        // The caption is GONE for a null or empty title, so the box shrinks to the spinner alone.
        tvTitle.setVisibility(title != null && !title.equals("") ? View.VISIBLE : View.GONE);
        tvTitle.setText(title);
        Drawable drawable = new DrawableCreator.Builder()
                .setCornersRadius(context.getResources().getDimension(R.dimen.fragment_lu_device_item_corners_radio))
                .setSolidColor(Color.parseColor("#8C000000"))
                .build();
        loadView.setBackground(drawable);
        // Uses the loading style instead of MyDialogStyle, which showHudTip gets through the
        // four-argument show.
        int ret = show(context, callback, code, Gravity.CENTER, view, R.style.MyLoadingDialogStyle);
        // The timer is queued only when show returned 0; a timeout of 0 posts at once, and a
        // negative one means no timeout.
        if (ret == 0 && timeout >= 0)
            mHandler.sendDelayMsg(code, timeout);
        mLoadTipTextView = tvTitle;
    }

    public void showHudTip(Context context, LuDialogCallback callback, int code, long timeout, String title) {
        if (context == null)
            return;
        View view = LayoutInflater.from(context).inflate(R.layout.lx_dialog_hud_tip, null);
        View loadView = view.findViewById(R.id.lxDialogLoadView);
        TextView tvTitle = view.findViewById(R.id.lxDialogLoadTipText);
        tvTitle.setVisibility(title != null && !title.equals("") ? View.VISIBLE : View.GONE);
        tvTitle.setText(title);
        Drawable drawable = new DrawableCreator.Builder()
                .setCornersRadius(context.getResources().getDimension(R.dimen.fragment_lu_device_item_corners_radio))
                .setSolidColor(Color.parseColor("#8C000000"))
                .build();
        loadView.setBackground(drawable);
        int ret = show(context, callback, code, view);
        if (ret == 0 && timeout >= 0)
            mHandler.sendDelayMsg(code, timeout);
        mLoadTipTextView = tvTitle;
    }

    /**
     * Linear scan returning the first entry whose key equals key, or null when the list is unset,
     * the key is null or empty, or nothing matches.
     */
    private Map.Entry<String, Integer> getMapEntry(String key) {
        if (MapEntryList == null || TextUtils.isEmpty(key))
            return null;
        Map.Entry<String, Integer> result = null;
        for (Map.Entry<String, Integer> entry : MapEntryList) {
            if (key.equals(entry.getKey())) {
                result = entry;
                break;
            }
        }
        return result;
    }

    /**
     * Order matters: the dismiss callback gets the old code, and delMsg must run before mWhat is
     * reset to -1, or the pending timeout for that code would stay queued and fire later.
     */
    public void close() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        mDialog = null;
        if (mInterface != null) {
            mInterface.onLuDialogDismiss(mWhat);
            mInterface = null;
        }
        mHandler.delMsg(mWhat);
        mWhat = -1;
        mLoadTipTextView = null;
    }

    /**
     * Same teardown as close(), but with bNotify false the callback is dropped without receiving
     * onLuDialogDismiss.
     */
    public void close(boolean bNotify) {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        mDialog = null;
        if (mInterface != null) {
            if (bNotify)
                mInterface.onLuDialogDismiss(mWhat);
            mInterface = null;
        }
        mHandler.delMsg(mWhat);
        mWhat = -1;
        mLoadTipTextView = null;
    }

    /**
     * Stops only the timeout; the dialog and callback stay, so a later close still notifies.
     */
    public void cancelTimerMsg() {
        mHandler.delMsg(mWhat);
    }

    private class MyDialog extends Dialog {

        public MyDialog(Context context) {
            super(context);
        }

        public MyDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        protected MyDialog(Context context, boolean cancelable,
                           DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }
    }

    private int show(Context context, LuDialogCallback callback, int code, View view) {
        return show(context, callback, code, Gravity.CENTER, view, R.style.MyDialogStyle);
    }

    /**
     * Returns -1 for a null context or view, -2 when the dialog has no window, else 0 once shown;
     * callers schedule the timeout only on 0.
     */
    private int show(Context context, LuDialogCallback callback, int code, int gravity, View view, int resId) {
        if (context == null || view == null)
            return -1;
        // Closing first sends the previous caller its onLuDialogDismiss and cancels its timer, so
        // a new dialog never inherits an old timeout.
        if (mDialog != null)
            close();
        mDialog = new MyDialog(context, resId);
        // Neither back nor outside taps close it; it ends only through close or close(boolean),
        // for example called from the timeout callback.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mDialog.setOnDismissListener(this);
        mInterface = callback;
        mWhat = code;
        Window dialogWindow = mDialog.getWindow();
        // On -2 the dialog, callback and code are already stored, but nothing is shown.
        if (dialogWindow == null)
            return -2;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT; // width
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT; // height
        dialogWindow.setGravity(gravity);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle); // set window anime
        mDialog.show();
        return 0;
    }

    /**
     * Static with a weak reference so queued messages don't keep LuDialog reachable; a cleared
     * reference drops the message.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LuDialog> mWeakDialog;

        private MyHandler(LuDialog dialog) {
            mWeakDialog = new WeakReference<LuDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LuDialog dialog = mWeakDialog.get();
            if (dialog == null)
                return;
            // Every what value falls to the default branch, so any code becomes
            // onLuDialogTimeOut(code); the dialog itself is not closed here.
            switch (msg.what) {
                default:
                    if (dialog.mInterface != null)
                        dialog.mInterface.onLuDialogTimeOut(msg.what);
                    break;
            }
        }

        /**
         * Removes only messages whose what equals code; delMsg(5) leaves a queued message with
         * what 7 in place.
         */
        public void delMsg(int code) {
            removeMessages(code);
        }

        public void sendDelayMsg(int code, long timeout) {
            sendEmptyMessageDelayed(code, timeout);
        }

        public void sendMsg(int code) {
            Message msg = new Message();
            msg.what = code;
            sendMessage(msg);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that first initializes this class.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Cancel reports onLuDialogCancel with the current code and then closes, which also fires
     * onLuDialogDismiss.
     */
    private final View.OnClickListener onCancelBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mInterface != null)
                mInterface.onLuDialogCancel(mWhat);
            close();
        }
    };

    /**
     * With a callback, commit only reports onLuDialogCommit and leaves the dialog open for the
     * callback to close; with none, the click just closes it.
     */
    private final View.OnClickListener onCommitBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mInterface != null)
                mInterface.onLuDialogCommit(mWhat);
            else
                close();
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
