/*
 * Counts down 60 seconds in 1-second steps on top of CountDownTimer and passes each tick, as whole
 * seconds left, plus the end to an optional listener.
 */
package com.solravan.sendmessage.util.downTime;

import android.os.CountDownTimer;

/**
 * 验证码 60 秒倒计时。onTick 收到剩余秒数，结束时 onStop。
 */
public class MCountDownTimer extends CountDownTimer {

    /*倒计时总时长与间隔（毫秒）*/
    private static final long TOTAL = 60 * 1000;
    private static final long INTERVAL = 1000;

    /**
     * Null until set; each callback checks it, so the timer can run with no listener.
     */
    private OnCountDownListener onCountDownListener;

    public MCountDownTimer() {
        super(TOTAL, INTERVAL);
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        this.onCountDownListener = onCountDownListener;
    }

    /**
     * For example, 59,985 ms left gives (59985 + 500) / 1000 = 60.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        if (onCountDownListener != null) {
            // Rounded, so the first tick shows 60 and the last 1.
            onCountDownListener.onTick((millisUntilFinished + 500) / 1000);
        }
    }

    @Override
    public void onFinish() {
        if (onCountDownListener != null) {
            onCountDownListener.onStop();
        }
    }

    public interface OnCountDownListener {
        /*倒计时结束*/
        void onStop();

        /*剩余秒数*/
        void onTick(long secondsLeft);
    }
}
