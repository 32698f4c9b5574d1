/*
 * Draws one day of step counts as vertical bars on a 24-hour axis, with dashed horizontal grid
 * lines, value labels down the left edge, quarter-hour ticks along the baseline and five time
 * labels underneath. setData turns step records into 96 fifteen-minute points, converts cumulative
 * totals into per-slot increments, and sets the vertical scale to the largest increment or 100,
 * whichever is larger. onDraw recomputes the layout from the current size on every frame, grows
 * each bar by 5 px per frame, and schedules another frame while any bar is still short. Touching
 * near a bar selects it and draws a dashed marker with a bubble showing its count. Holding a press
 * for 800 ms without sliding vibrates and then asks the parent not to intercept touches.
 */
package com.dorsario.lock.bracelet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorsario.component.helper.DensityUtils;
import com.dorsario.lock.bracelet.bean.BraceletDataBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SportView extends View {

    Context context;
    Paint mPaint;
    /* 图表左右留白 */
    float leftInset, rightInset;
    /* 纵轴最大值 */
    int valueMax = 100;
    int minValue = 0;
    /**
     * Minutes spanned by the x axis; timeToX maps 0 to 1440 onto the width between the insets.
     */
    int totalMinutes = 1440;
    /**
     * Height of the bar area in px, recomputed by computeLayout on every draw.
     */
    float plotHeight;
    float yStepHeight;
    /**
     * Number of horizontal bands; 5 with valueMax 100 gives labels 80, 60, 40, 20 and 0 from top
     * to bottom.
     */
    int yDivisions;
    int paddingTop;
    int paddingBottom;
    /* 图表单元宽度 */
    float columnWidth;
    float lineWidth;
    String summaryText;
    String[] xLabels;
    /**
     * One point per quarter hour; each point's displayHeight carries the grow animation across
     * frames.
     */
    List<StepPoint> dataPoints;
    float downX;
    boolean hasMoved;
    long downTime;
    /**
     * Read by dispatchTouchEvent to stop the parent from intercepting while a long press is held.
     */
    boolean longPressActive = false;

    /* 颜色 */
    int textColor;
    int axisColor;
    int labelColor;
    int labelTextSize;

    /* 文字大小 */
    int textSize;

    int tickLength;
    int xLabelOffset;
    float viewWidth;
    float viewHeight;

    public SportView(Context context) {
        super(context);
        init(context);
    }

    public SportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ct) {

        // Seeds 96 zero points so the axes and labels draw before any data arrives.
        initData();

        context = ct;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mPaint = new Paint();
        paddingTop = DensityUtils.dpToPx(context, 10);
        paddingBottom = DensityUtils.dpToPx(context, 10);
        textColor = 0xFFFFFFFF;
        textSize = DensityUtils.spToPx(context, 10);
        xLabelOffset = DensityUtils.dpToPx(context, 10);
        labelColor = 0xFF979797;
        labelTextSize = DensityUtils.spToPx(context, 10);
        axisColor = 0xFF979797;
        tickLength = DensityUtils.dpToPx(context, 1);
        lineWidth = DensityUtils.dpToPx(context, 1.75f);
        yDivisions = 5;
    }

    /**
     * Each paint helper resets the single shared mPaint, so a helper must be called again before
     * each kind of drawing; onDraw switches between them for that reason.
     */
    private void initTextPaint() {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(textColor);
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void initDashPaint() {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(labelColor);
        mPaint.setStrokeWidth(2);
        mPaint.setPathEffect(new DashPathEffect(new float[]{3, 10}, 0));
    }

    private void initLabelPaint() {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(labelColor);
        mPaint.setTextSize(labelTextSize);
    }

    /**
     * The gradient runs from the top of a bar of the given height down to the baseline, so each
     * bar gets its full colour range; a 50 px bar fades from baseline-50 to the baseline.
     */
    private void applyGradient(float stepHeight) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(lineWidth);
        Shader shader = new LinearGradient(0, plotHeight + paddingTop - stepHeight, 0, plotHeight + paddingTop, Color.parseColor("#FE2945"), Color.parseColor("#A6359B"), Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
    }

    /**
     * The plot height leaves room for the paddings, the label gap and one line of text. With a
     * width of 500 and five labels, columnWidth is 100 and each inset is 50, so the labels are
     * centred at 50, 150, 250, 350 and 450.
     */
    private void computeLayout() {
        initTextPaint();
        float textHeight = mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().top;
        plotHeight = getHeight() - paddingTop - paddingBottom - xLabelOffset - textHeight;
        yStepHeight = plotHeight / yDivisions;
        viewWidth = getWidth();
        viewHeight = getHeight();
        columnWidth = viewWidth / xLabels.length * 1.0f;
        leftInset = rightInset = columnWidth / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without labels or points there is nothing to scale against, so nothing is drawn.
        if (xLabels == null || dataPoints == null || dataPoints.size() == 0) return;

        computeLayout();

        initLabelPaint();
        canvas.drawText("步", DensityUtils.dpToPx(context, 5), -mPaint.getFontMetrics().top, mPaint);
        // The last band's line is the baseline, so no dashed line is drawn for it; its label is
        // still drawn.
        for (int i = 1; i <= yDivisions; i++) {
            if (i != yDivisions) {
                initDashPaint();
                canvas.drawLine(0, paddingTop + yStepHeight * i, viewWidth, paddingTop + yStepHeight * i, mPaint);
            }
            initLabelPaint();

            // Integer division: with valueMax 250 and i = 1, the label is 250 - 50 = 200.
            canvas.drawText("" + (valueMax - (valueMax * i / yDivisions)), DensityUtils.dpToPx(context, 5),
                    paddingTop + yStepHeight * i - mPaint.getFontMetrics().bottom, mPaint);
        }

        applyGradient(tickLength);

        // Pixel width of 15 minutes; a plot width of 400 gives 400 * 15 / 1440, about 4.17 px.
        float stepW = (viewWidth - rightInset - leftInset) * 15 / totalMinutes;
        // Ticks are stepped from the first point's x in both directions until they pass both
        // edges. After setData the first point's time is 0, so ticks start at leftInset.
        for (float x = timeToX(dataPoints.get(0).time); x < viewWidth + stepW; x += stepW) {
            canvas.drawLine(x, plotHeight + paddingTop, x,
                    plotHeight + paddingTop - tickLength, mPaint);
        }

        for (float x = timeToX(dataPoints.get(0).time); x > 0 - stepW; x -= stepW) {
            canvas.drawLine(x, plotHeight + paddingTop, x,
                    plotHeight + paddingTop - tickLength, mPaint);
        }

        initTextPaint();
        // The top of the font metrics is negative, so subtracting it puts the top of the text
        // xLabelOffset below the baseline.
        float baseY = plotHeight + paddingTop + xLabelOffset - mPaint.getFontMetrics().top;
        for (int i = 0; i < xLabels.length; i++) {
            canvas.drawText(xLabels[i], leftInset + i * columnWidth, baseY, mPaint);
        }

        // 画柱状图
        baseY = plotHeight + paddingTop;
        boolean refresh = false;
        for (int i = 0; i < dataPoints.size(); i++) {
            StepPoint item = dataPoints.get(i);
            // Bar height scales the value against valueMax; a value of 50 with plotHeight 200 and
            // valueMax 100 gives 100 px.
            float itemHeight = item.value * plotHeight / valueMax;
            applyGradient(itemHeight);
            float x = timeToX(item.time);
            // Each frame adds 5 px and clamps at the target height. setData creates new points, so
            // a new data set grows from zero.
            if (item.displayHeight < itemHeight) {
                item.displayHeight += 5;
                if (item.displayHeight > itemHeight) {
                    item.displayHeight = itemHeight;
                }
            }
            if (item.displayHeight < itemHeight) {
                refresh = true;
            }
            canvas.drawLine(x, baseY, x, baseY - item.displayHeight, mPaint);
        }

        // 画选中的点
        if (selectedIndex != -1 && selectedIndex < dataPoints.size() && dataPoints.get(selectedIndex).value != 0) {
            initDashPaint();
            StepPoint item = dataPoints.get(selectedIndex);
            float x = timeToX(item.time);
            float itemHeight = item.value * plotHeight / valueMax;
            if (item.displayHeight < itemHeight) {
                item.displayHeight += 5;
                if (item.displayHeight > itemHeight) {
                    item.displayHeight = itemHeight;
                }
            }
            // The marker runs from 15 dp below the top padding down to the bar's current top, and
            // the bubble sits just above the marker's start.
            canvas.drawLine(x, paddingTop + DensityUtils.dpToPx(context, 15),
                    x, baseY - item.displayHeight, mPaint);
            initLabelPaint();

            drawBubble(canvas, item.value + "步", mPaint, x, paddingTop + DensityUtils.dpToPx(context, 15));
        }

        if (refresh) {
            // Redraws every 10 ms until every bar has reached its full height.
            postInvalidateDelayed(10);
        }

    }

    /**
     * Maps minutes to x. With a width of 500 and insets of 50, time 720 gives 400 * 720 / 1440 +
     * 50 = 250, the centre.
     */
    private float timeToX(int time) {
        return (viewWidth - rightInset - leftInset) * time / totalMinutes + leftInset;
    }

    /**
     * Centres a translucent rounded box horizontally on x with its bottom edge at y, then draws
     * the text in white. The caller passes mPaint, so paint and mPaint are the same object here.
     */
    private void drawBubble(Canvas canvas, String text, Paint paint, float x, float y) {
        paint.reset();
        paint.setTextSize(DensityUtils.spToPx(context, 10));
        float stringWidth = mPaint.measureText(text);
        float stringHeight = mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().top;
        float hPadding = DensityUtils.dpToPx(context, 5);
        float vPadding = DensityUtils.dpToPx(context, 1);
        float bubbleWidth = stringWidth + hPadding * 2;
        float bubbleHeight = stringHeight + vPadding * 2;
        paint.setColor(0x88123456);
        RectF rect = new RectF();
        rect.left = x - bubbleWidth / 2f;
        rect.top = y - bubbleHeight;
        rect.right = x + bubbleWidth / 2f;
        rect.bottom = y;
        canvas.drawRoundRect(rect, DensityUtils.dpToPx(context, 3), DensityUtils.dpToPx(context, 3), mPaint);

        paint.setColor(0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.CENTER);
        // Adding (-top - stringHeight / 2) to the box's vertical centre puts the text's midpoint
        // on that centre.
        canvas.drawText(text, x, y - bubbleHeight / 2f + (-mPaint.getFontMetrics().top - stringHeight / 2f), mPaint);
    }

    private void reset() {
        mPaint.reset();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs before onTouchEvent updates longPressActive, so each event applies the flag
        // left by the previous event.
        getParent().requestDisallowInterceptTouchEvent(longPressActive);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Index into dataPoints of the highlighted bar, or -1 when none is highlighted.
     */
    private int selectedIndex = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downTime = System.currentTimeMillis();
            hasMoved = false;
            longPressActive = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!longPressActive) {
                // The 800 ms hold is only checked on MOVE events, and a slide of more than 20 px
                // first rules it out.
                if (System.currentTimeMillis() - downTime >= 800 && !hasMoved) {
                    longPressActive = true;
                    ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                } else if (Math.abs(downX - x) > 20){
                    hasMoved = true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Release ends the long press but keeps the current selection.
            downTime = System.currentTimeMillis();
            longPressActive = false;
            hasMoved = false;
            longPressActive = false;
        }

        if (dataPoints == null || dataPoints.isEmpty()) {
            return true;
        }

        // A touch hits a bar within lineWidth/2 + 3 px of the bar's x. A miss clears the
        // selection, but a later hit in the same scan sets it again. Every event is consumed.
        for (int i = 0; i < dataPoints.size(); i++) {
            StepPoint item = dataPoints.get(i);
            float w = lineWidth /2;
            float xin = timeToX(item.time);
            if (x >= xin - w - 3 && x <= xin + w + 3) {
                if (selectedIndex != i) {
                    selectedIndex = i;
                    invalidate();
                }
                return true;
            } else {
                if (selectedIndex != -1) {
                    selectedIndex = -1;
                    invalidate();
                }
            }
        }

        return true;
    }

    /**
     * Sorts the caller's list in place. Each record's time is used as the slot index, and only
     * times 1 to 95 are kept; a later record for the same slot overwrites an earlier one.
     */
    public void setData(List<BraceletDataBean.StepBean> stepList) {
        int max = 0;
        int duration = 15;
        int dataPointCount = 24 * 60 / duration;
        int[] stepsList = new int[dataPointCount];
        if (stepList != null) {
            Collections.sort(stepList);
            Log.e("ChartView", "setData: " + stepList.toString());
            for (int i = 0; i < stepList.size(); i ++) {
                int time = stepList.get(i).getTime();
                if (time > 0 && time < dataPointCount) {
                    stepsList[time] = stepList.get(i).Step;
                }
            }

            // 累计步数转为每段的增量
            int lastData = 0;
            // Slots holding 120, 300 and 250 become 120, 180 and 0, because a drop is clamped to
            // 0. Empty slots are skipped and do not reset lastData.
            for (int i = 0; i < stepsList.length; i ++) {
                if (stepsList[i] != 0) {
                    int temp = stepsList[i];
                     stepsList[i] -= lastData;
                     if (stepsList[i] <= 0) {
                         stepsList[i] = 0;
                     }
                    lastData = temp;
                }
            }
        }

        // Slot i covers minute i * 15. The largest increment sets the scale, with a floor of 100.
        dataPoints = new ArrayList<>();
        for (int i = 0; i < stepsList.length; i++) {
            dataPoints.add(new StepPoint(i * duration, stepsList[i]));
            if (stepsList[i] != 0) {
                if (stepsList[i] > max) {
                    max = stepsList[i];
                }
            }
        }
        this.valueMax = max;
        if (valueMax < 100) {
            valueMax = 100;
        }
        summaryText = max + "步";
        xLabels = new String[]{"00:00", "06:00", "12:00", "18:00", "24:00"};
        reset();
    }

    private void initData() {
        summaryText = "";
        xLabels = new String[]{"00:00", "06:00", "12:00", "18:00", "24:00"};
        dataPoints = new ArrayList<>();
        for (int i=0; i<96; i++) {
            dataPoints.add(new StepPoint(i * 15, 0));
        }
    }

    /**
     * A time in minutes from midnight, the step count for that slot, and the bar's animated height
     * in px, which starts at 0.
     */
    public static class StepPoint {
        public int time;
        public int value;
        public float displayHeight;

        public StepPoint(int t, int v) {
            time = t;
            value = v;
        }
    }
}
