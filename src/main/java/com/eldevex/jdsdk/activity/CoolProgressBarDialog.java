/*
 * A title-less, non-cancelable progress dialog that arms a time-out on show and disarms it on
 * dismiss. Both go through one main-looper Handler, so the time-out task always runs on the main
 * thread. If the dialog is still open when the task runs, it is closed first and the listener is
 * then handed the dialog itself.
 */
package com.eldevex.jdsdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog that closes itself and tells its listener when the time-out passes first.
 */
public class CoolProgressBarDialog extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long timeOut;
    private final OnTimeOutListener listener;
    /**
     * The isShowing check keeps the listener silent when the dialog is no longer shown at the
     * moment the task runs.
     */
    private final Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
                listener.onTimeOut(CoolProgressBarDialog.this);
            }
        }
    };

    public interface OnTimeOutListener {
        void onTimeOut(CoolProgressBarDialog dialog);
    }

    private CoolProgressBarDialog(Context context, String message, long timeOut, OnTimeOutListener listener) {
        super(context);
        this.timeOut = timeOut;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close it; only dismiss or the time-out does.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        if (message != null) {
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(text);
        }
        setContentView(layout);
    }

    public static CoolProgressBarDialog createProgressDialog(Context context, long timeOut, OnTimeOutListener listener) {
        return new CoolProgressBarDialog(context, null, timeOut, listener);
    }

    public static CoolProgressBarDialog createMsgProgressDialog(Context context, String message, long timeOut, OnTimeOutListener listener) {
        return new CoolProgressBarDialog(context, message, timeOut, listener);
    }

    @Override
    public void show() {
        super.show();
        // Example: a time-out of 15000 runs the task 15 s after show. Calling show twice posts the
        // task twice.
        handler.postDelayed(timeOutTask, timeOut);
    }

    @Override
    public void dismiss() {
        // The task is removed before closing, so a dismissed dialog's time-out never fires later.
        // removeCallbacks drops every pending post of it.
        handler.removeCallbacks(timeOutTask);
        super.dismiss();
    }
}
