/*
 * A CountDownTimer bound to one button. Each tick disables the button and shows the whole seconds
 * left. On finish the button is enabled again with the label it had when the timer was made.
 */
package com.eldevex.jdsdk.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Disables the send-code button and counts down on it until a new code may be asked for.
 */
public class CodeCountDownTimer extends CountDownTimer {
    private final Button button;
    private final CharSequence text;

    public CodeCountDownTimer(Activity activity, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division drops the fraction, so 59,800 ms left shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(text);
    }
}
