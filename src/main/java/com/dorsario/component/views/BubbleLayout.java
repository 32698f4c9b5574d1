/*
 * Arranges child views as round bubbles at random spots where they do not overlap but sit close to
 * a neighbour, and keeps a selected flag for each bubble. setAdapter builds one BubbleItem per
 * adapter position and adds its view, so child index and item index match. onMeasure measures the
 * children and pins fixed items at the centre, then placeBubbles draws random centres until
 * isPositionValid accepts each one. onLayout then places each child around its stored centre.
 * attemptCount and retried are shared across one measure pass, and a click toggles an item's flag
 * and reports it by index.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.AppResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BubbleLayout extends ViewGroup {

  /**
   * Smallest allowed edge-to-edge gap between two bubbles, in pixels; defaults to 5dp unless the
   * minDistance attribute is set.
   */
  private float minDistance;
  /**
   * A new bubble must come within this edge gap of at least one placed bubble; defaults to 15dp.
   */
  private float maxDistance;
  private int maxAttempts;
  private List<BubbleItem> items;
  /**
   * Items whose centres are final in the current pass; fixed items go in first, so random ones are
   * checked against them.
   */
  private List<BubbleItem> placedBubbles;
  /**
   * Counts distance comparisons across all items in one placement run, not candidate positions, so
   * crowded layouts use up the budget faster.
   */
  private int attemptCount;
  /**
   * Allows exactly one fresh placement run per measure pass.
   */
  private boolean retried;
  private Random random;
  private BubbleAdapter adapter;
  private OnItemSelectionChangeListener listener;

  public BubbleLayout(Context context) {
    this(context, null);
  }

  public BubbleLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BubbleLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    maxAttempts = 5000;// stop placing when reach maxAttempts
    random = new Random();
    items = new ArrayList<>();
    placedBubbles = new ArrayList<>();
    minDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
        .getDisplayMetrics());
    maxDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
        .getDisplayMetrics());

    // Read after the dp defaults are set, so any attribute left out keeps its default.
    TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.BubbleLayout);
    minDistance = a.getDimension(AppResources.styleable.BubbleLayout_minDistance, minDistance);
    maxDistance = a.getDimension(AppResources.styleable.BubbleLayout_maxDistance, maxDistance);
    a.recycle();
  }

  public void setAdapter(BubbleAdapter adapter) {
    // Clearing both views and items keeps child i paired with items.get(i), which onMeasure and
    // onLayout rely on.
    removeAllViews();
    items.clear();
    if (this.adapter != adapter) {
      this.adapter = adapter;
    }

    if (this.adapter != null) {
      int itemCount = this.adapter.getItemCount();
      for (int i = 0; i < itemCount; i++) {
        final BubbleItem item = this.adapter.createItem(i, this);
        items.add(item);
        final int finalI = i;
        item.view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onItemClicked(item, finalI, view);
          }
        });
        addView(item.view);
      }
    }
  }

  final void onItemClicked(BubbleItem item, int index, View v) {
    // Only the flag flips; the view's look is not changed here.
    item.selected = !item.selected;
    if (listener != null) {
      listener.onItemSelectionChanged(index, item.selected);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    attemptCount = 0;
    retried = false;
    placedBubbles.clear();
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    Log.w("BubbleLayout", "width = " + width + " height = " + height);
    // Measure Items
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      measureChild(child, widthMeasureSpec, heightMeasureSpec);

      BubbleItem item = items.get(i);
      // Each bubble is treated as a circle whose diameter is the larger measured side.
      item.size = Math.max(child.getMeasuredWidth(), child.getMeasuredHeight());
      if (item.fixed) {
        // Every fixed item gets the same centre and is added without any validity check.
        item.x = width / 2;
        item.y = height / 2;
        placedBubbles.add(item);
      }
    }

    // Make sure bubbles are placed in container
    placeBubbles(width, height);
  }

  private void placeBubbles(int containerWidth, int containerHeight) {
    try {
      int size = items.size();
      for (int i = 0; i < size; i++) {
        BubbleItem item = items.get(i);
        if (!item.fixed) {
          do {
            // With width 300, size 40 and paddings of 10, the bound is 240, so x falls in 30..269
            // and the bubble stays inside the padding; Math.max keeps the bound positive when a
            // bubble is larger than the space.
            item.x = random.nextInt(Math.max(1, containerWidth - item.size - getPaddingLeft()
                - getPaddingRight()))
                + item.size / 2 + getPaddingLeft();
            item.y = random.nextInt(Math.max(1, containerHeight - item.size - getPaddingTop()
                - getPaddingBottom()))
                + item.size / 2 + getPaddingTop();
          } while (!isPositionValid(item));
          placedBubbles.add(item);
        }
      }
    } catch (PerformTooMuchException e) {
      e.printStackTrace();
      // Partial placements are dropped: fixed items are re-added at their centre and the rest go
      // back to (0,0).
      placedBubbles.clear();
      int size = items.size();
      for (int i = 0; i < size; i++) {
        BubbleItem item = items.get(i);
        if (item.fixed) {
          placedBubbles.add(item);
        } else {
          item.x = 0;
          item.y = 0;
        }
      }
      // There is only one retry, and it gets a full budget because attemptCount was reset before
      // the throw; if it also fails, the random bubbles stay at (0,0), so onLayout centres them on
      // the top-left corner.
      if (!retried) {
        retried = true;
        placeBubbles(containerWidth, containerHeight);
      }
    }
  }

  private boolean isPositionValid(BubbleItem item) {
    // Counts placed bubbles whose gap is under maxDistance, meaning neighbours.
    int tooCloseCount = 0;
    int size = placedBubbles.size();
    for (int i = 0; i < size; i++) {
      attemptCount++;
      double d = item.distanceTo(placedBubbles.get(i));
      Log.i("BubbleLayout", "deltaDistance = " + d + " k = " + attemptCount);
      // The check runs before the distance test, so comparison 5001 throws.
      if (attemptCount > maxAttempts) {
        attemptCount = 0;
        throw new PerformTooMuchException(" this method has been running more than " + maxAttempts + " times");
      }
      // A negative gap means the circles overlap, and that is rejected here too.
      if (d < minDistance) {
        return false;
      } else {
        if (d < maxDistance) {
          tooCloseCount++;
        }
      }
    }

    // Reached only when no placed bubble lies within maxDistance; when placedBubbles is empty the
    // position is accepted.
    if (size > 0 && tooCloseCount < 1) {
      return false;
    }

    // At density 1 with the defaults, a gap of 4 to any bubble rejects, gaps of 10 and 30 accept,
    // and gaps that are all 20 reject.
    return true;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    Log.e("BubbleLayout", "changed = " + changed + " l = " + l + " t = " + t + " r = " + r + " b = " + b);
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      BubbleItem item = items.get(i);

      int offsetX = item.x - item.size / 2;
      int offsetY = item.y - item.size / 2;
      // The child gets square bounds of side size around (x, y), in this layout's coordinates,
      // even if it was measured non-square.
      child.layout(offsetX, offsetY, item.size + offsetX, item.size + offsetY);
    }
  }

  public void setOnItemSelectionChangeListener(OnItemSelectionChangeListener listener) {
    this.listener = listener;
  }

  /**
   * createItem must return an item with its view set, because setAdapter adds a click listener to
   * it and attaches it as a child.
   */
  public interface BubbleAdapter {

    int getItemCount();

    BubbleItem createItem(int index, ViewGroup container);

  }

  public interface OnItemSelectionChangeListener {
    /**
     * item select status changed
     */
    void onItemSelectionChanged(int index, boolean selected);
  }

  /**
   * Holds a bubble's display data plus layout state (size, x, y, fixed, selected); the enclosing
   * layout reads and writes that state directly.
   */
  public static class BubbleItem {

    private View view;
    private String id;
    private int backgroundColor;
    private int textColor;
    private int size;
    private int x;
    private int y;
    private String text;
    private boolean fixed;
    private int iconRes;
    private int labelRes;
    private float value;
    private boolean selected;

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public int getLabelRes() {
      return labelRes;
    }

    public void setLabelRes(int labelRes) {
      this.labelRes = labelRes;
    }

    public int getIconRes() {
      return iconRes;
    }

    public void setIconRes(int iconRes) {
      this.iconRes = iconRes;
    }

    public void setView(View view) {
      this.view = view;
    }

    public View getView() {
      return view;
    }

    public void setFixed(boolean fixed) {
      this.fixed = fixed;
    }

    public void setBackgroundColor(int backgroundColor) {
      this.backgroundColor = backgroundColor;
    }

    public void setTextColor(int textColor) {
      this.textColor = textColor;
    }

    public int getBackgroundColor() {
      return backgroundColor;
    }

    public int getTextColor() {
      return textColor;
    }

    public void setText(String text) {
      this.text = text;
    }

    public String getText() {
      return text;
    }

    public void setValue(float value) {
      this.value = value;
    }

    public float getValue() {
      return value;
    }

    /**
     * For centres (0,0) and (60,80) with sizes 40 and 41: sqrt(3600+6400) is 100, and (41+40)/2
     * truncates to 40, so the edge gap is 60.
     */
    public double distanceTo(BubbleItem to) {
      double d = Math.sqrt((to.x - x) * (to.x - x) + (to.y - this.y) * (to.y - this.y));
      // distance between two circle
      d = d - (to.size + size) / 2;
      return d;
    }
  }

  /**
   * Thrown only by isPositionValid to abort a placement run, and caught in placeBubbles.
   */
  class PerformTooMuchException extends RuntimeException {

    public PerformTooMuchException() {
      super();
    }

    public PerformTooMuchException(String detailMessage) {
      super(detailMessage);
    }

  }
}
