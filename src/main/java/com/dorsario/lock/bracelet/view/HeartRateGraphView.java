/*
 * Draws a one-day heart-rate chart and lets the user pick a reading by touch. setData turns the
 * beans into points of minute and value, drops zero readings, records the minimum, maximum and
 * integer average, sets the y-axis top to the maximum and sorts the points by minute. onDraw
 * recomputes its metrics from the view size, then paints the labels, the dashed grid, the curve
 * with its shaded area, the min/max markers, the selection guide and bubble, and the average line.
 * onTouchEvent selects the point under the finger and detects a long press, which
 * dispatchTouchEvent passes to the parent.
 */
package com.dorsario.lock.bracelet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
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

public class HeartRateGraphView extends View {

    /**
     * Touch state for long-press detection: written on ACTION_DOWN and read on later ACTION_MOVE
     * events.
     */
    float downX;
    long downTime;
    boolean moved;
    List<HeartRatePoint> points;
    String[] labels;
    Context context;
    Paint mPaint;
    
    // Colors
    int textColor;
    int gridColor;
    int axisColor;
    
    // Dimensions
    float viewWidth;
    float viewHeight;
    float graphHeight;
    float columnWidth;
    float rowHeight;
    float marginLeft;
    float marginRight;
    float labelOffset;
    
    int textSize;
    int labelTextSize;
    int lineWidth;
    int paddingTop;
    int paddingBottom;
    int bottomPadding;
    int gridRows;
    /**
     * The top of the y axis in readings; setData sets it to the highest value, so the peak reaches
     * paddingTop.
     */
    int maxValue = 100;
    int minValue = 0;
    /**
     * The x-axis span in minutes: 1440 covers 00:00 to 24:00.
     */
    int maxMinute = 24 * 60;
    /**
     * Minutes between neighbouring points above which the curve is broken.
     */
    int gapThreshold = 60;
    /**
     * -1 means nothing is selected; the index refers to points after sorting.
     */
    private int selectedIndex = -1; // 当前选中的索引
    boolean longPressed = false;
    HeartRatePoint maxPoint = null, minPoint = null;
    int averageValue = 0;

    public HeartRateGraphView(Context context) {
        super(context);
        init(context);
    }

    public HeartRateGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeartRateGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        
        // initData runs first, so labels and points are never null and onDraw can show empty axes
        // before setData.
        initData();
        this.context = context;
        
        // Disable hardware acceleration
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        mPaint = new Paint();
        paddingTop = DensityUtils.dp2px(this.context, 15);
        paddingBottom = DensityUtils.dp2px(this.context, 10);
        // Default values
        textColor = Color.WHITE;
        textSize = DensityUtils.sp2px(this.context, 10f);
        bottomPadding = DensityUtils.dp2px(this.context, 10);
        gridColor = 0xFF979797;
        labelTextSize = DensityUtils.sp2px(this.context, 10f);
        axisColor = 0xFF979797;
        lineWidth = DensityUtils.dp2px(this.context, 1);
        labelOffset = DensityUtils.dp2px(this.context, 7);
        // Five rows give four dashed grid lines plus the bottom axis.
        gridRows = 5;
    }
    
    private void updateLayoutMetrics() {
        // Calculate dimensions based on current view size
        setupTextPaint();
        // The height of the time-label line comes from the text paint, which is why setupTextPaint
        // runs first.
        float totalBottomHeight = mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().top;
        graphHeight = getHeight() - paddingTop - paddingBottom - bottomPadding - totalBottomHeight;
        rowHeight = graphHeight / (float) gridRows;
        
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The same 25 dp margin on both sides puts minute 0 and minute 1440 at the first and last
        // time labels.
        marginLeft = DensityUtils.dp2px(context, 25);
        marginRight = marginLeft;
        
        // Calculate column width based on label count
        if (labels.length > 1) {
            // With five labels, a 1000 px width and 50 px margins, the columns are (1000 - 100) /
            // 4 = 225 px apart. With one label or none, columnWidth keeps its old value.
            columnWidth = (viewWidth - marginLeft - marginRight) / (labels.length - 1) * 1f;
        }
    }
    
    /**
     * Every setup method resets the one shared mPaint, so each must run just before the draw it
     * styles.
     */
    private void setupTextPaint() {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(textColor);
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }
    
    private void setupGridPaint() {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(gridColor);
        mPaint.setStrokeWidth(2f);
        mPaint.setPathEffect(new DashPathEffect(new float[]{3, 10}, 0));
    }
    
    private void setupDashedPaint() {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(lineWidth);
        mPaint.setColor(0xFF6A81EC); // 使用蓝色虚线
        mPaint.setPathEffect(new DashPathEffect(new float[]{10, 12}, 0));
    }

    private void setupAveragePaint() {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(lineWidth);
        mPaint.setColor(0xFF9C6AEC); // 使用紫色虚线
        mPaint.setPathEffect(new DashPathEffect(new float[]{6, 6}, 0));
    }
    
    private void setupLabelPaint() {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(gridColor);
        mPaint.setTextSize(labelTextSize);
    }
    
    private void setupPointLabelPaint() {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(gridColor);
        mPaint.setTextSize(labelTextSize);
        
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Reached only if a field was nulled; initData and setData always assign both.
        if (labels == null || points == null) {
            return;
        }
        
        // Recomputed on every draw, so a size change takes effect on the next draw.
        updateLayoutMetrics();
        
        setupLabelPaint();

        // A baseline at minus the font top puts the top of the unit text on the view's top edge.
        canvas.drawText("次/分", DensityUtils.dp2px(context, 5), -mPaint.getFontMetrics().top, mPaint);

        // Labels use integer maths: with maxValue 130 they read 104, 78, 52, 26 and 0, each drawn
        // just above its line. The top edge at paddingTop has no line or label.
        for (int i = 1; i <= gridRows; i++ ) {
            if (i != gridRows) {
                // Draw grid lines
                setupGridPaint();
                canvas.drawLine(0, paddingTop + i * rowHeight, viewWidth, paddingTop + i * rowHeight, mPaint);
            }

            setupLabelPaint();
            canvas.drawText((maxValue - (i * maxValue / gridRows)) + "", DensityUtils.dp2px(context, 5), paddingTop + i * rowHeight - mPaint.getFontMetrics().bottom, mPaint);
        }

        setupDashedPaint();
        // The bottom axis, row gridRows, is drawn in blue dashes instead of grey grid dashes.
        canvas.drawLine(0, paddingTop + gridRows * rowHeight, viewWidth, paddingTop + gridRows * rowHeight, mPaint);
        
        setupTextPaint();
        
        // Draw labels
        float labelY = paddingTop + graphHeight + bottomPadding - mPaint.getFontMetrics().top;
        // Labels are centred at column steps from marginLeft; their baseline is below the plot by
        // bottomPadding plus the font ascent.
        for (int i = 0; i < labels.length; i++) {
            canvas.drawText(labels[i], marginLeft + i * columnWidth, labelY, mPaint);
        }
        
        float x0, x1, y0, y1;

        // y0 is the pixel row for a reading of zero, the bottom of the plot.
        y0 = paddingTop + graphHeight;
        
        if(points.size()  > 0){
            setupCurvePaint();
            Path mPath = null, fillPath = null;
            x0 = getX(points.get(0).time);
            HeartRatePoint p = null;
            HeartRatePoint prePoint,nextPoint;
            for(int i = 0; i < points.size(); i++) {
                p = points.get(i);
                
                // A reading of maxValue lands at paddingTop: with graphHeight 400 and maxValue
                // 120, a reading of 90 sits 300 px above y0.
                y1 = y0 - p.value * graphHeight / (float) maxValue;
                x1 = getX(p.time);

                // The first point always starts both paths, even if it stands alone. The fill
                // outline starts on the baseline so the area under the curve can close back to it.
                if (mPath == null) {
                    mPath = new Path();
                    mPath.moveTo(x1, y1);
                    fillPath = new Path();
                    fillPath.moveTo(x1, y0);
                    fillPath.lineTo(x1, y1);
                    x0 = x1;
                } else {
                    nextPoint = null;
                    if (i != points.size() - 1) {
                        nextPoint = points.get(i + 1);
                    }
                    prePoint = points.get(i - 1);

                    // Three cases by the gaps around each point. For minutes 100, 130, 300, 500
                    // and 510: 130 joins the line (gap 30), 300 is isolated (gaps 170 and 200) and
                    // gets only a dot, 500 starts a new segment, and 510 continues it. An isolated
                    // point is not added to either path.
                    if (p.time - prePoint.time > gapThreshold && (nextPoint == null || (nextPoint.time - p.time) > gapThreshold)) {
                        // 前后都断开的孤立点只画圆点
                        mPaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(x1, y1, DensityUtils.dp2px(context,1), mPaint);
                    } else if (p.time - prePoint.time > gapThreshold && (nextPoint != null && (nextPoint.time - p.time) <= gapThreshold)){
                        // Closes the previous fill polygon down to the baseline at x0, the last x
                        // joined into a segment, then opens a new outline from the baseline.
                        mPath.moveTo(x1, y1);
                        fillPath.lineTo(x0, y0);
                        fillPath.close();
                        fillPath.moveTo(x1, y0);
                        fillPath.lineTo(x1, y1);
                        x0 = x1;
                    } else {
                        // The gap to the previous reading is within gapThreshold, so the line and
                        // the fill continue.
                        mPath.lineTo(x1, y1);
                        fillPath.lineTo(x1, y1);
                        x0 = x1;
                    }

                }
            }

            // Drawing a dot leaves the curve paint in FILL, so the stroke style is restored before
            // the line is drawn.
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mPath, mPaint);
            setupFillPaint();
            // Closes the last fill polygon down to the baseline at the last joined x.
            fillPath.lineTo(x0, y0);
            fillPath.close();
            canvas.drawPath(fillPath, mPaint);

            float pointMaxX =0, pointMinX =0;
            // Markers are drawn only for positive values. Otherwise the marker x stays 0 for the
            // placement of the average label below.
            if (minPoint.value > 0) {
                pointMinX = getX(minPoint.time);
                float y = getY(minPoint.value);
                drawPointMarker(canvas, pointMinX, y);
                setupPointLabelPaint();
                // The minimum's label goes below its marker and the maximum's label goes above.
                canvas.drawText(minPoint.formatValue(), pointMinX, y + mPaint.getFontMetrics().bottom+ DensityUtils.dp2px(context,6) + 15, mPaint);
            }
            if (maxPoint.value > 0) {
                pointMaxX = getX(maxPoint.time);
                float y = getY(maxPoint.value);
                drawPointMarker(canvas, pointMaxX, y);
                setupPointLabelPaint();
                canvas.drawText(maxPoint.formatValue(), pointMaxX, y - mPaint.getFontMetrics().bottom - 10, mPaint);
            }

            // Zero readings can't be selected. The size check guards a selection left over from
            // before setData replaced the list.
            if(selectedIndex != -1 && selectedIndex < points.size() && points.get(selectedIndex).value != 0) {
                setupGridPaint();
                // 绘制选中点的竖虚线
                HeartRatePoint selectedPoint = points.get(selectedIndex);
                float x = getX(selectedPoint.time);
                float y = getX(selectedPoint.value);
                float displayHeight = selectedPoint.value * graphHeight / (float) maxValue;
                // The point's stored displayHeight grows by 5 px per draw, up to its bar height.
                if (selectedPoint.displayHeight < displayHeight) {
                    selectedPoint.displayHeight = selectedPoint.displayHeight + 5;
                    if (selectedPoint.displayHeight > displayHeight)
                        selectedPoint.displayHeight = displayHeight;
                }

                // The guide runs from 15 dp below paddingTop down to the bottom axis; the bubble's
                // bottom edge sits at that same top y.
                canvas.drawLine(x, paddingTop + DensityUtils.dp2px(context, 15), x, paddingTop + gridRows * rowHeight, mPaint);
                
                // 显示次数
                setupLabelPaint();

                drawLabelBubble(canvas, selectedPoint.value + "次/分", mPaint, x, paddingTop +DensityUtils.dp2px(context,15));



            }
            
            
            if (averageValue > 0) {
                // 绘制平均值虚线，表示平均心跳的高度
                float bubbleWidth = DensityUtils.dp2px(context,50);
                // After the swap, pointMinX holds the larger of the two marker x values and
                // pointMaxX the smaller.
                if (!(pointMinX > pointMaxX)) {
                    float temp = pointMaxX;
                    pointMaxX = pointMinX;
                    pointMinX = temp;
                }
                float pointAverageX = 0;
                // With width 1000, a 100 px bubble and markers at 300 and 950: the right gap of 50
                // is too small, and the left marker at 300 clears 100, so the label goes to 20 dp.
                // The midpoint is tried only when both ends are crowded.
                if (viewWidth - pointMinX > bubbleWidth) {
                    pointAverageX = viewWidth - bubbleWidth;
                } else if (pointMaxX > bubbleWidth) {
                    pointAverageX = DensityUtils.dp2px(context,20);
                } else if (pointMinX - pointMaxX > bubbleWidth) {
                    pointAverageX = pointMaxX + (pointMinX - pointMaxX)/2f;
                } else {
                    pointAverageX = viewWidth - bubbleWidth;
                }

                setupAveragePaint();
                // Uses the same scale as the curve, so the line passes through the average's
                // height.
                float displayHeight = averageValue * graphHeight / (float) maxValue;
                canvas.drawLine(0, y0 - displayHeight, viewWidth, y0 - displayHeight, mPaint);
                setupLabelPaint();
                // The label paint has no alignment set, so the text starts at pointAverageX, just
                // above the line.
                canvas.drawText("平均：" + averageValue, pointAverageX, y0 - displayHeight - mPaint.getFontMetrics().bottom - 6, mPaint);
            }
        }

    }
    
    /**
     * Maps a minute of the day to x: with width 1000 and 50 px margins, minute 720 gives 50 + 720
     * × 900 / 1440 = 500.
     */
    private float getX(int hour) {
        return marginLeft + hour * (viewWidth - marginRight - marginLeft) / (float) maxMinute;
    }

    /**
     * Uses the same formula as the curve points, so markers sit exactly on the line.
     */
    private float getY(int value) {
        return paddingTop + graphHeight  - value * graphHeight / (float) maxValue;
    }

    private void setupCurvePaint() {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFF4B53FF);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DensityUtils.dp2px(context, 1f));
    }

    private void setupFillPaint() {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0x444B53FF);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * A white 3 dp disc under a blue 2 dp disc forms a ring. It resets mPaint, so callers restyle
     * it afterwards.
     */
    private void drawPointMarker(Canvas canvas, float x, float y) {
        // 内部画圈圈
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, DensityUtils.dp2px(context, 3), mPaint);

        mPaint.setColor(0xFF4B53FF);
        canvas.drawCircle(x, y, DensityUtils.dp2px(context, 2), mPaint);

    }

    /**
     * 绘制带边框的背景标签
     */
    private void drawLabelBubble(Canvas canvas, String text, Paint paint, float x, float yBottom) {

        // At the only call, paint is mPaint itself, so this reset and text size also apply to the
        // mPaint used for measuring and drawing below.
        paint.reset();
        // 设置文字大小
        paint.setTextSize(DensityUtils.sp2px(context, 10));

        // 测量文字宽高
        float textWidth = mPaint.measureText(text);
        float textHeight = mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().top;

        // 内边距
        float paddingH = DensityUtils.dp2px(context, 5);
        float paddingV = DensityUtils.dp2px(context, 1);
        // Horizontal padding of 5 dp and vertical padding of 1 dp around the measured text: a 60
        // px wide text at density 2 gives a 80 px wide bubble.
        float bubbleWidth = textWidth + 2 * paddingH;
        float bubbleHeight = textHeight + 2 * paddingV;

        // 背景颜色（半透明）
        paint.setColor(0x88123456);

        RectF rect = new RectF();
        // The bubble is centred on x, with its bottom edge at yBottom.
        rect.left = x - bubbleWidth / 2;
        rect.top = yBottom - bubbleHeight;
        rect.right = x + bubbleWidth / 2;
        rect.bottom = yBottom;

        float radius = DensityUtils.dp2px(context, 3);

        // 绘制背景圆角矩形
        canvas.drawRoundRect(rect, radius, radius, mPaint);
        // 设置文字颜色
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);

        // 计算文字基线
        float textY = yBottom - bubbleHeight / 2 + (-mPaint.getFontMetrics().top - textHeight / 2);

        // 绘制文字
        canvas.drawText(text, x, textY, mPaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 横向滑动冲突：长按后取消父容器的事件拦截
        this.getParent().requestDisallowInterceptTouchEvent(longPressed);
        // Runs before onTouchEvent, so a long-press flag set while handling one event reaches the
        // parent from the next event on.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();

        // Each gesture starts fresh, so a long press from an earlier gesture doesn't carry over.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downTime = System.currentTimeMillis();
            moved = false;
            longPressed = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 计算长按时间（毫秒），长按阈值为800毫秒
            if (!longPressed) {
                // A long press is recognised only on MOVE events: at least 800 ms after down, with
                // no travel beyond 20 px so far. Once moved is set, later moves can't turn into a
                // long press.
                if (System.currentTimeMillis() - downTime >= 800 && !moved) {
                    longPressed = true;
                    ((Vibrator) context.getSystemService(context.VIBRATOR_SERVICE)).vibrate(100);
                } else if (Math.abs(downX - x) > 20) { // 滑动阈值，20像素
                    moved = true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            downTime = System.currentTimeMillis();
            longPressed = false;
            moved = false;
            longPressed = false;
        }
        
        // Every touch is consumed, even with no data, so later events of the gesture keep arriving
        // here.
        if (points == null || points.isEmpty()) {
            return true;
        }

        for (int i = 0; i < points.size(); i++) {
            HeartRatePoint point = points.get(i);
            // The hit zone is half the x width of five minutes: with width 1000 and 50 px margins,
            // 5 × 900 / 1440 / 2 ≈ 1.56 px either side.
            float pointRadius = (getX(5) - getX(0)) / 2f;
            float pointX = getX(point.time);
            // Selection happens for every action, including DOWN and UP, so the last point touched
            // stays selected after the finger lifts.
            if (x > pointX - pointRadius && x < pointX + pointRadius) {
                if (selectedIndex != i) {
                    selectedIndex = i;
                    invalidate();
                }
                return true;
            }
            // The selection is cleared as soon as one point misses, but a later point that matches
            // selects again and returns.
            if (selectedIndex != -1) {
                selectedIndex = -1;
                invalidate();
            }
        }
        return true;
    }
    
    private void reset() {
        mPaint.reset();
        invalidate();
    }
    
    /**
     * Rebuilds all chart state from scratch, so nothing from earlier data survives a call.
     */
    public void setData(List<BraceletDataBean.HeartBean> heartBeans) {
        labels = new String[]{"00:00", "06:00", "12:00", "18:00", "24:00"};
        points = new ArrayList<>();
        maxValue = 100;
        maxPoint = new HeartRatePoint(0,0);
        minPoint = new HeartRatePoint(0,0);

        averageValue = 0;
        // Null or empty input leaves the placeholder min and max of 0, the default top of 100 and
        // no points, so only the axes are drawn.
        if (heartBeans == null || heartBeans.isEmpty()) {
            // 这里什么都不做
        } else {
            // 使用 heartBeans 数据
            if (heartBeans.size() > 0) {
                maxPoint = new HeartRatePoint(heartBeans.get(0).getMinute(), heartBeans.get(0).heart);
                minPoint = new HeartRatePoint(heartBeans.get(0).getMinute(), heartBeans.get(0).heart);
                int totalHeart = 0;
                int totalCount = 0;

                for(int i = 0; i < heartBeans.size(); i++) {
                    BraceletDataBean.HeartBean heartBean = heartBeans.get(i);
                    if (heartBean.heart > 0) {       // 0 的点不显示

                        HeartRatePoint p = new HeartRatePoint(heartBean.getMinute(), heartBean.heart);
                        points.add(p);

                        if (minPoint.value == 0) {
                            minPoint = new HeartRatePoint(heartBean.getMinute(), heartBean.heart);
                        } else {
                            // Using >= makes a tie move the minimum to the later bean in list
                            // order. The max test below uses <, so a tie keeps the earlier one.
                            if (minPoint.value >= heartBean.heart) {
                                Log.e("HeartRateGraphView", "setData HeartBean: " + heartBean.toString());
                                minPoint = new HeartRatePoint(heartBean.getMinute(), heartBean.heart);
                            }
                        }
                        if (maxPoint.value < heartBean.heart) {
                            maxPoint = new HeartRatePoint(heartBean.getMinute(), heartBean.heart);
                        }
                        totalHeart += heartBean.heart;
                        totalCount++;
                    }

                }

                if (totalHeart == 0 || totalCount == 0) {
                    averageValue = 0;
                } else {
                    // Integer division truncates: readings of 70, 72 and 75 give 217 / 3 = 72.
                    averageValue = totalHeart / totalCount;
                }

                if (maxPoint.value > 0) {
                    // The y axis is scaled to the highest reading, so the peak always touches the
                    // top of the plot.
                    maxValue = maxPoint.value;
                } else {
                    maxValue = 100;
                }

            }
        }
        // The curve, the gap tests and the selection index all rely on the points being in minute
        // order.
        Collections.sort(points);
        // Clears the shared paint and requests a redraw with the new data.
        reset();
    }

    private void initData() {
        labels = new String[]{"00:00", "06:00", "12:00", "18:00", "24:00"};
        points = new ArrayList<>();
        maxValue = 100;
        maxPoint = new HeartRatePoint(0,0);
        minPoint = new HeartRatePoint(0,0);

        averageValue = 0;
    }

    /**
     * A reading at a minute of the day, ordered by minute.
     */
    public static class HeartRatePoint implements Comparable{
        public int time;        // min
        public int value;       // value

        public float displayHeight; // 显示高度

        public HeartRatePoint(int time, int value) {
            this.time = time;
            this.value = value;
        }

        @Override
        public int compareTo(Object o) {
            // The raw Comparable accepts any object; anything other than a HeartRatePoint throws
            // ClassCastException here.
            HeartRatePoint target = (HeartRatePoint) o; // 强制类型转换
            return this.compareByTime(target); // 按时间比较
        }

        public int compareByTime(HeartRatePoint target) {
            // A negative result means this point comes earlier: minutes 90 and 120 give -30.
            return this.time - target.time;
        }

        public String formatValue() {
            return value + "次/分";
        }
    }

}
