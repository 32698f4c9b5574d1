/*
 * Runs callbacks on an Activity's main thread when the activity is non-null. Also animates a
 * TextView counting up to a target number over 50 ticks of 50 ms, by reposting one Runnable
 * through the given Handler.
 */
package com.dorsario.lock.bracelet.helper;

import android.app.Activity;
import android.os.Handler;
import android.widget.TextView;

import java.util.Random;

public class BraceletViewUtils {
    public static void runOnUi(Activity activity, final UiRunnable uiRunnable) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uiRunnable.run();
                }
            });
        }
    }

    /**
     * 开始数字增长动画
     *
     * @param isDecimal 是否为小数
     * @param textView  目标控件
     * @param value     目标数字
     * @param handler   主线程Handler
     */
    public static Runnable startCountAnimation(final boolean isDecimal, final TextView textView, final String value, Handler handler) {
        final Runnable runnable;
        // A null, empty or zero value shows the zero text at once, starts nothing and returns
        // null, so callers must handle a null result.
        if (value == null || value.equals("0") || value.equals("0.00") || "".equals(value)) {
            if (isDecimal) {
                textView.setText("0.00");
            } else {
                textView.setText("0");
            }
            runnable = null;
        } else {
            int number;
            if (isDecimal) {
                // Decimals are scaled to hundredths and truncated to an int, so the tick
                // arithmetic works on whole numbers.
                number = (int) (Double.parseDouble(value) * 100);
            } else {
                number = Integer.parseInt(value);
            }
            double step = 1;
            //总共50次递增到目标数字，每次间隔50ms
            if (number > 50) {
                // Integer division happens before widening to double: a target of 500 gives step
                // 10, 120 gives 2, and anything from 51 to 99 gives 1.
                step = number / 50;
            }
            final int[] i = {0};
            final double finalStep = step;
            final int finalNumber = number;
            runnable = new Runnable() {
                @Override
                public void run() {
                    // With step 1 the text counts 1, 2, 3 per tick, capped at the target, so a
                    // target of 30 reads 30 from tick 30 until tick 50.
                    if (finalStep <= 1) {
                        if (isDecimal) {
                            double currentValue = Double.parseDouble("" + ++i[0] * finalStep / 100);
                            textView.setText("" + (currentValue < Double.parseDouble(value) ? currentValue : Double.parseDouble(value)));
                        } else {
                            int currentValue = (int) (++i[0] * finalStep);
                            textView.setText("" + (currentValue < finalNumber ? currentValue : finalNumber));
                        }
                    } else {
                        if (isDecimal) {
                            // Larger steps show a random number in the current step band instead,
                            // e.g. step 10 on tick 3 shows randomInRange(20, 30).
                            textView.setText("" + Double.parseDouble(randomInRange(i[0] * (int) finalStep, ++i[0] * (int) finalStep)) / 100);
                        } else {
                            textView.setText(randomInRange(i[0] * (int) finalStep, ++i[0] * (int) finalStep));
                        }
                    }
                    // Reposts first, then on the 50th tick writes the exact value string and
                    // removes the just-posted callback, so the animation ends after about 2.5 s.
                    handler.postDelayed(this, 50);
                    if (i[0] == 50) {
                        textView.setText("" + value);
                        handler.removeCallbacks(this);
                    }
                }
            };
            handler.postDelayed(runnable, 50);
        }
        return runnable;
    }

    /**
     * 返回范围内的随机数.
     *
     * @param MIN 最小数
     * @param MAX 最大数
     * @return 随机数的字符串形式
     */
    public static String randomInRange(int MIN, int MAX) {
        Random random = new Random();
        // nextInt(MAX) lies in [0, MAX), and the modulo folds it to at most MAX - MIN, so the
        // result runs from MIN to MAX; for 20 and 30 it is 20 to 30. MAX must be positive.
        return String.valueOf(((random.nextInt(MAX) % (MAX - MIN + 1) + MIN)));
    }

    public static interface UiRunnable {
        void run();
    }
}
