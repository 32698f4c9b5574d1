/*
 * Draws a one-month calendar grid: a header row of seven weekday labels, then day rows whose
 * colour, size and label are set in advance by setDateInformation from the given CalendarDay list.
 * Taps are turned from pixels back into grid cells. They go either to an ItemClickListener for
 * single selection or into the shared CalendarDateHelper's start and end dates for range
 * selection. With flipping on, horizontal swipes step an internal calendar month. At draw time the
 * helper's dates become grid points, and the connecting line, markers and labels are painted in
 * that order; setDateInformation must run before measuring or drawing, since its list and offset
 * drive row count and cell lookup.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.dorsario.component.AppResources;
import com.dorsario.component.helper.CalendarDateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarView extends AppCompatTextView {
	/**
	 * 第一个中心点
	 */
	private int firstCenterX = -1;
	/**
	 * Grid column and row of the range start, where row 0 is the weekday header; -1 means no point
	 * in the shown month.
	 */
	private int firstCenterY = -1;
	/**
	 * 第二个中心点
	 */
	private int secondCenterX = -1;
	private int secondCenterY = -1;

	/**
	 * downX/downY keep the gesture's starting point for the tap-or-swipe decision on release,
	 * while lastX/lastY hold the previous move event for per-step direction checks.
	 */
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;

	private int currentYear;
	private int currentMonth;
	private int currentDay;
	/**
	 * Smallest day number that can be tapped: the current day, or 1 when currentDay is -1; earlier
	 * days are ignored in onCellClick.
	 */
	private int minDay;

	/**
	 * 本月的天数
	 */
	private int dayCount;
	/**
	 * 水平间距
	 */
	private int cellWidth;
	/**
	 * 垂直间距
	 */
	private int cellHeight;
	/**
	 * @lable 数据集的偏移量
	 */
	private int firstWeekOffset;
	/**
	 * Grid rows including the header row, set in onMeasure; firstWeekOffset above is the 1-based
	 * column of day 1, so with 1 day 1 sits in column 0.
	 */
	private int rowCount;
	/**
	 * Marker radius, also half the connector stroke width so the line is as thick as a marker.
	 */
	private float mRadius;
	private int touchSlop;

	private String[] WEEK_TEXTS = {"日", "一", "二", "三", "四", "五", "六"};
	private List<? extends CalendarDay> dayList;
	private CalendarDateHelper clickController;
	private ItemClickListener itemClickListener;
	private Calendar calendar;
	private Paint linePaint;
	private TextPaint textPaint;

	////////////////////////////////////////////////////
	private int weekColor = 0xFF000000;
	private int todayColor = 0xFFFF0000;
	private int monthDayColor = 0xFF000000;
	private int overdueDayColor = 0xFF999999;
	private int fullBackColor = 0xFFE0E0E0;
	private int fullTextColor = 0xFFFFFFFF;
	private int selectedBackColor = 0xFF76AAFC;
	private int selectedTextColor = 0xFFFFFFFF;

	private float weekTextSize;
	private float dayTextSize;
	private float tabTextSize;

	private Drawable pointDrawable;

	private boolean canFlip = false;
	private boolean canSelectRange = true;

	/**
	 * Both are fractions read with base 1: cellHeightRatio scales cell height from cell width,
	 * trackLineRatio scales marker radius and connector overhang.
	 */
	private float cellHeightRatio = 1;
	private float trackLineRatio = 1;

	private String fullText;

	/**
	 * 选择范围时的文字提示
	 */
	private String startText;
	private String endText;
	private String sameText;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Defaults in dp are converted to pixels first so styled attributes can override them; without
	 * attrs the defaults stand and the tip texts stay null.
	 */
	public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		weekTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, metrics);
		dayTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
		tabTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
		cellHeightRatio = 1;
		trackLineRatio = 1;

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.styleable.CalendarView);

			weekColor = typedArray.getColor(AppResources.styleable.CalendarView_weekColor, weekColor);
			todayColor = typedArray.getColor(AppResources.styleable.CalendarView_todayColor, todayColor);
			monthDayColor = typedArray.getColor(AppResources.styleable.CalendarView_monthDayColor, monthDayColor);
			overdueDayColor = typedArray.getColor(AppResources.styleable.CalendarView_overdueDayColor, overdueDayColor);
			fullBackColor = typedArray.getColor(AppResources.styleable.CalendarView_alreadyFullBackColor, fullBackColor);
			fullTextColor = typedArray.getColor(AppResources.styleable.CalendarView_alreadyFullTextColor, fullTextColor);
			selectedBackColor = typedArray.getColor(AppResources.styleable.CalendarView_selectedBackColor, selectedBackColor);
			selectedTextColor = typedArray.getColor(AppResources.styleable.CalendarView_selectedTextColor, selectedTextColor);

			weekTextSize = typedArray.getDimension(AppResources.styleable.CalendarView_weekTextSize, weekTextSize);
			dayTextSize = typedArray.getDimension(AppResources.styleable.CalendarView_dayTextSize, dayTextSize);
			tabTextSize = typedArray.getDimension(AppResources.styleable.CalendarView_tabTextSize, tabTextSize);

			pointDrawable = typedArray.getDrawable(AppResources.styleable.CalendarView_pointDrawable);

			cellHeightRatio = typedArray.
					getFraction(AppResources.styleable.CalendarView_viewSizeRatio, 1, 1, cellHeightRatio);
			trackLineRatio = typedArray.getFraction(AppResources.styleable.CalendarView_trackLineRatio, 1, 1, trackLineRatio);

			canFlip = typedArray.getBoolean(AppResources.styleable.CalendarView_canFlip, canFlip);
			canSelectRange = typedArray.getBoolean(AppResources.styleable.CalendarView_canSelectRange, canSelectRange);

			startText = typedArray.getString(AppResources.styleable.CalendarView_startText);
			endText = typedArray.getString(AppResources.styleable.CalendarView_endText);
			sameText = typedArray.getString(AppResources.styleable.CalendarView_sameText);

			fullText = typedArray.getString(AppResources.styleable.CalendarView_fullText);

			typedArray.recycle();
		}

		// Needed because onTouchEvent declines the gesture on ACTION_DOWN when the view is not
		// clickable.
		setClickable(true);

		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		// Reuses the TextView's own paint, centre-aligned so the x passed to drawText is a cell
		// centre.
		textPaint = getPaint();
		textPaint.setTextAlign(Paint.Align.CENTER);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setDither(true);
	}

	public void setClickController(CalendarDateHelper clickController) {
		if (this.clickController != clickController) {
			this.clickController = clickController;
		}
	}

	public CalendarDateHelper getClickController() {
		return this.clickController;
	}

	/**
	 * skipWeek is the 1-based column of day 1; each day gets init() first, then its colour, size
	 * and label are fixed here so onDraw only reads them.
	 */
	public void setDateInformation(List<? extends CalendarDay> dayList, int currentYear, int currentMonth, int currentDay, int skipWeek) {
		this.dayList = dayList;
		firstWeekOffset = skipWeek;

		dayCount = dayList.size();
		this.currentYear = currentYear;
		this.currentMonth = currentMonth;
		this.currentDay = currentDay;
		minDay = currentDay == -1 ? 1 : currentDay;

		for (int index = 0; index < dayCount; index++) {
			CalendarDay dayEntity = dayList.get(index);

			dayEntity.init();

			// Colour by comparison with currentDay: equal is today, later is a normal day, earlier
			// is overdue; with currentDay -1 every day counts as later.
			if (dayEntity.day == currentDay) {
				dayEntity.mTextColor = todayColor;
			} else if (dayEntity.day > currentDay) {
				dayEntity.mTextColor = monthDayColor;
			} else {
				dayEntity.mTextColor = overdueDayColor;
			}

			dayEntity.textSize = dayTextSize;
			dayEntity.text = "" + dayEntity.day;

			// Full overrides selected and swaps in the smaller tab size and fullText when set;
			// plain days get backColor 0 and no circle.
			if (dayEntity.isFull()) {
				dayEntity.mTextColor = fullTextColor;
				dayEntity.backColor = fullBackColor;

				dayEntity.textSize = tabTextSize;
				if (fullText != null) {
					dayEntity.text = fullText;
				}
			} else if (dayEntity.isSelected()) {
				dayEntity.mTextColor = selectedTextColor;
				dayEntity.backColor = selectedBackColor;
			} else {
				dayEntity.backColor = 0;
			}

			// A nonzero clickIndex replaces the label with the start, end or same tip in tab size,
			// after the full or selected styling.
			if (dayEntity.clickIndex != 0) {
				dayEntity.textSize = tabTextSize;

				switch (dayEntity.clickIndex) {
					case 1:
						dayEntity.text = startText;
						break;
					case 2:
						dayEntity.text = endText;
						break;
					case 3:
						dayEntity.text = sameText;
						break;
				}
			}
		}

		// Layout is requested because dayCount and the offset change the row count and so the
		// measured height.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		// Example: width 720 with no padding gives cellWidth 102 (integer division drops the
		// rest); ratio 1 gives cellHeight 102 and mRadius 25.5 with trackLineRatio 1.
		cellWidth = (widthSize - getPaddingLeft() - getPaddingRight()) / 7;
		cellHeight = (int) (cellWidth * cellHeightRatio);
		mRadius = Math.min(cellWidth, cellHeight) * trackLineRatio / 4f;
		linePaint.setStrokeWidth(mRadius * 2);

		// Ceiling of used slots over 7 plus the header row. Example: 31 days with firstWeekOffset
		// 6 use 36 slots, (36 + 6) / 7 = 6 day rows, plus the header gives 7.
		rowCount = (dayCount + firstWeekOffset - 1 + 7 - 1) / 7 + 1;

		setMeasuredDimension(widthSize, cellHeight * rowCount + getPaddingTop() + getPaddingBottom());
	}

	/**
	 * Empty hook called after each month step; a subclass can override it to react.
	 */
	public void onMonthChanged() {

	}

	/**
	 * Steps only the internal calendar, wrapping month 11 to 0 with the year raised first; the
	 * drawn days come from setDateInformation, not from this calendar.
	 */
	public void nextMonth() {
		int month = calendar.get(Calendar.MONTH);

		if (month < 11) {
			month++;
		} else {
			month = 0;
			int year = calendar.get(Calendar.YEAR);
			calendar.set(Calendar.YEAR, year + 1);
		}

		calendar.set(Calendar.MONTH, month);
		onMonthChanged();
		invalidate();
	}

	public void previousMonth() {
		int month = calendar.get(Calendar.MONTH);

		if (month > 0) {
			month--;
		} else {
			month = 11;
			int year = calendar.get(Calendar.YEAR);
			calendar.set(Calendar.YEAR, year - 1);
		}

		calendar.set(Calendar.MONTH, month);
		onMonthChanged();
		invalidate();
	}

	public int getCurrentDay() {
		return currentDay;
	}

	public void setCurrentDay(int currentDay) {
		this.currentDay = currentDay;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Decorations go first so day circles and labels are painted over the connector and
		// markers.
		drawDecorations(canvas);
		drawWeekTitles(canvas);
		drawDayNumbers(canvas);
	}

	private void drawWeekTitles(Canvas canvas) {
		textPaint.setColor(weekColor);
		textPaint.setTextSize(weekTextSize);

		int offsetX = getPaddingLeft();
		int offsetY = getPaddingTop();

		for (int columnIndex = 0; columnIndex < 7; columnIndex++) {
			// A baseline at (cellHeight + textSize) / 2 sits half the text size below the row
			// middle, roughly centring the label.
			canvas.drawText(WEEK_TEXTS[columnIndex], offsetX + pointToPosition(columnIndex, cellWidth),
					offsetY + (cellHeight + textPaint.getTextSize()) / 2.f, textPaint);
		}
	}

	private void drawDayNumbers(Canvas canvas) {
		int offsetX = getPaddingLeft();
		int offsetY = getPaddingTop() + cellHeight;

		for (int rowIndex = 0, rowCount = this.rowCount - 1; rowIndex < rowCount; rowIndex++) {
			for (int columnIndex = 0; columnIndex < 7; columnIndex++) {
				int position = columnIndex + rowIndex * 7;

				// Maps a grid slot to a 1-based day, with day 1 at slot firstWeekOffset - 1.
				// Example: offset 3, slot 2 gives 2 - 2 + 1 = 1; slots outside the month are
				// skipped.
				int dayIndex = position - (firstWeekOffset - 1) + 1;

				if (dayIndex < 1 || dayIndex > dayCount) {
					continue;
				}

				CalendarDay dayEntity = dayList.get(dayIndex - 1);

				// Full and selected days get a filled circle in their backColor behind the label,
				// drawn with the text paint.
				if (dayEntity.isFull() || dayEntity.isSelected()) {
					textPaint.setColor(dayEntity.backColor);
					canvas.drawCircle(offsetX + pointToPosition(columnIndex, cellWidth),
							offsetY + pointToPosition(rowIndex, cellHeight), mRadius, textPaint);
				}

				textPaint.setColor(dayEntity.mTextColor);
				textPaint.setTextSize(dayEntity.textSize);
				// Adding textSize / 2.1 to the cell centre lowers the baseline so the label sits
				// roughly centred.
				canvas.drawText(dayEntity.text, offsetX + pointToPosition(columnIndex, cellWidth),
						offsetY + pointToPosition(rowIndex, cellHeight) + textPaint.getTextSize() / 2.1f, textPaint);
			}
		}
	}

	private void drawDecorations(Canvas canvas) {
		// Bit 1 means the start point lies in this month, bit 2 the end point; the bits also
		// decide whether the connector overhangs.
		int mark = computeMarkState();

		if (canSelectRange) {
			drawConnector(canvas, mark);
		}

		drawMarkers(canvas, mark);
	}

	private void drawMarkers(Canvas canvas, int mark) {
		if ((mark & 1) != 0) {
			drawMarker(canvas, firstCenterX, firstCenterY);
		}

		if ((mark & 2) != 0) {
			drawMarker(canvas, secondCenterX, secondCenterY);
		}

		// In single-selection mode the first point is the cell onCellClick stored, drawn
		// regardless of the mark bits.
		if (!canSelectRange) {
			drawMarker(canvas, firstCenterX, firstCenterY);
		}
	}

	/**
	 * centerX/centerY are grid indexes; without pointDrawable a circle in selectedBackColor is
	 * drawn, else the drawable at its intrinsic size centred on the cell.
	 */
	private void drawMarker(Canvas canvas, int centerX, int centerY) {
		int offsetX = getPaddingLeft();
		int offsetY = getPaddingTop();

		int drawX = offsetX + pointToPosition(centerX, cellWidth);
		int drawY = offsetY + pointToPosition(centerY, cellHeight);

		if (pointDrawable == null) {
			linePaint.setColor(selectedBackColor);
			canvas.drawCircle(drawX, drawY, mRadius, linePaint);
		} else {
			int pointWidth = pointDrawable.getIntrinsicWidth();
			int pointHeight = pointDrawable.getIntrinsicHeight();

			pointDrawable.setBounds(drawX - pointWidth / 2, drawY - pointHeight / 2,
					drawX + pointWidth / 2, drawY + pointHeight / 2);

			pointDrawable.draw(canvas);
		}
	}

	private void drawConnector(Canvas canvas, int mark) {
		linePaint.setColor(selectedBackColor);

		// The colour is set before this check; the line needs both ends placed in this month's
		// grid, and -1 on either means no connector.
		if (firstCenterX == -1 || firstCenterY == -1
				|| secondCenterX == -1 || secondCenterY == -1) {
			return;
		}

		// When the start is not marked here, the line begins a quarter of trackLineRatio of a
		// column left of its cell centre, trackLineRatio * cellWidth / 4 pixels, which equals
		// mRadius when cells are no wider than tall.
		float beginIndexX = firstCenterX + ((mark & 1) == 0 ? -trackLineRatio * 0.25f : 0);
		float endIndexX = 6 + trackLineRatio * 0.25f;

		// One horizontal segment per row: middle rows run from just before column 0 to just past
		// column 6, and the last row stops at the end point, overhanging only when the end is not
		// marked here.
		for (int rowIndex = firstCenterY; rowIndex <= secondCenterY; rowIndex++) {
			if (rowIndex == secondCenterY) {
				endIndexX = secondCenterX + ((mark & 2) == 0 ? trackLineRatio * 0.25f : 0);
			}

			canvas.drawLine(toCellCenter(beginIndexX, cellWidth) + getPaddingLeft(), pointToPosition(rowIndex, cellHeight) + getPaddingTop(),
					toCellCenter(endIndexX, cellWidth) + getPaddingLeft(), pointToPosition(rowIndex, cellHeight) + getPaddingTop(), linePaint);

			beginIndexX = -trackLineRatio * 0.25f;
		}
	}

	/**
	 * Start: a negative comparison pins it to day 1's cell unless the start is unselected,
	 * positive clears it, zero takes the stored click point and sets bit 1. End: negative clears,
	 * positive pins it to the last day's cell, zero uses the click point and sets bit 2.
	 */
	private int computeMarkState() {
		int mark = 0;

		if (clickController != null) {
			int comparator = clickController.compareDate(clickController.startDate, currentYear, currentMonth);

			if (comparator < 0) {
				if (clickController.isUnselected(clickController.startDate)) {
					firstCenterX = -1;
					firstCenterY = -1;
				} else {
					firstCenterX = firstWeekOffset - 1;
					firstCenterY = 1;
				}
			} else if (comparator > 0) {
				firstCenterX = -1;
				firstCenterY = -1;
			} else {
				firstCenterX = clickController.startDate.clickPoint.x;
				firstCenterY = clickController.startDate.clickPoint.y;
				mark |= 1;
			}

			comparator = clickController.compareDate(clickController.endDate, currentYear, currentMonth);

			if (comparator < 0) {
				secondCenterX = -1;
				secondCenterY = -1;
			} else if (comparator > 0) {
				// The last day sits in slot dayCount + firstWeekOffset - 2. Example: 30 days with
				// offset 3 gives slot 31, column 3, row 31 / 7 + 1 = 5, the +1 skipping the
				// header.
				secondCenterX = (dayCount + firstWeekOffset - 1 - 1) % 7;
				secondCenterY = (dayCount + firstWeekOffset - 1 - 1) / 7 + 1;
			} else {
				secondCenterX = clickController.endDate.clickPoint.x;
				secondCenterY = clickController.endDate.clickPoint.y;
				mark |= 2;
			}
		}

		System.out.println("mCurrentMonth = " + (currentMonth + 1) + " mFirstCenterX = "
				+ firstCenterX + " mFirstCenterY = " + firstCenterY + " mSecondCenterX = "
				+ secondCenterX + " mSecondCenterY = " + secondCenterY);

		return mark;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consume = true;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false for DOWN means this view receives no further events of the
				// gesture.
				if (!(isClickable() && isEnabled() && getVisibility() == View.VISIBLE)) {
					consume = false;
				}

				downX = lastX = event.getX();
				downY = lastY = event.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				float moveX = event.getX();
				float moveY = event.getY();
				float lastDx = moveX - lastX;
				float lastDy = moveY - lastY;

				// Uses the per-step delta; a mostly horizontal step beyond touch slop stops the
				// parent intercepting so the swipe keeps reaching this view.
				if (canFlip && Math.sqrt(lastDx * lastDx + lastDy * lastDy) > touchSlop && Math.abs(lastDx) > Math.abs(lastDy)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}

				lastX = moveX;
				lastY = moveY;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float upX = event.getX();
				float upY = event.getY();

				float downDx = upX - downX;
				float downDy = upY - downY;

				// Total movement under touch slop counts as a tap at the midpoint, also on CANCEL;
				// otherwise, with canFlip, a mostly horizontal swipe right goes back a month and
				// left goes forward.
				if (Math.sqrt(downDx * downDx + downDy * downDy) < touchSlop) {
					onCellClick((int) ((downX + upX) / 2), (int) ((downY + upY) / 2));
				} else if (canFlip) {
					if (Math.abs(downDx) > Math.abs(downDy)) {
						if (downDx > 0) {
							previousMonth();
						} else {
							nextMonth();
						}
					}

					// Lets the parent intercept again once the flip gesture ends.
					getParent().requestDisallowInterceptTouchEvent(false);
				}

				break;
		}

		return consume;
	}

	private void onCellClick(int x, int y) {
		if (x < getPaddingLeft() || x > (getWidth() - getPaddingRight())
				|| y < getPaddingTop() || y > (getHeight() - getPaddingBottom())) {
			return;
		}

		// The header is row 0, so rowIndex - 1 is the day row. Example: offset 3, tap at column 4
		// row 1 gives 4 + 0 - 2 + 1 = day 3.
		int columnIndex = (x - getPaddingLeft()) / cellWidth;
		int rowIndex = (y - getPaddingTop()) / cellHeight;

		int index = columnIndex + (rowIndex - 1) * 7 - (firstWeekOffset - 1) + 1;

		// Days before minDay and slots past the month's end are ignored.
		if (index < minDay || index > dayCount) {
			return;
		}

		CalendarDay day = dayList.get(index - 1);

		// Single selection only when a listener is set and range selection is off; otherwise the
		// range logic below runs and needs clickController set.
		if (itemClickListener != null && !canSelectRange) {
			firstCenterX = columnIndex;
			firstCenterY = rowIndex;

			itemClickListener.onItemClick(this, day);
			invalidate();
		} else {
			if (day.isFull()) {
				Toast.makeText(getContext(), AppResources.string.no_station_today, Toast.LENGTH_SHORT).show();
			} else {
				// With no start, the tap sets the start; with a start only, an earlier tap
				// replaces it and the same or later day becomes the end; with both set, the tap
				// starts a new range and the end is reset to -1.
				if (clickController.isUnselected(clickController.startDate)) {
					clickController.startDate.clickPoint.set(columnIndex, rowIndex);
					clickController.startDate.setDate(day.year, day.month, day.day);
				} else if (clickController.isUnselected(clickController.endDate)) {
					if (day.compareDate(clickController.startDate) < 0) {
						clickController.startDate.clickPoint.set(columnIndex, rowIndex);
						clickController.startDate.setDate(day.year, day.month, day.day);
					} else {
						clickController.endDate.clickPoint.set(columnIndex, rowIndex);
						clickController.endDate.setDate(day.year, day.month, day.day);
					}
				} else {
					clickController.startDate.clickPoint.set(columnIndex, rowIndex);
					clickController.startDate.setDate(day.year, day.month, day.day);

					clickController.endDate.clickPoint.set(-1, -1);
					clickController.endDate.setDate(-1, -1, -1);
				}

				clickController.fireClick();
			}

			System.out.println(clickController.startDate.toString());
			System.out.println(clickController.endDate.toString());
		}
	}

	/**
	 * Pixel centre of a cell index, (2i + 1) * size / 2, e.g. index 2 with size 100 gives 250;
	 * integer division drops odd halves.
	 */
	private int pointToPosition(int index, int cellSize) {
		return (index * 2 + 1) * cellSize / 2;
	}

	/**
	 * Float version for the fractional columns of the connector overhang, e.g. -0.25 with size 100
	 * gives 25.
	 */
	private int toCellCenter(float x, int cellSize) {
		return (int) ((x * 2 + 1) * cellSize / 2f);
	}

	public interface ItemClickListener {
		void onItemClick(View view, CalendarDay day);
	}

	public void setOnItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

// ---------------------------------------- Inner Class ----------------------------------------

	public static class CalendarDay implements Comparable {
		/**
		 * full and selected are set by the caller; colour, back colour, size and text are filled
		 * in by setDateInformation.
		 */
		public boolean full;
		public boolean selected;
		public int mTextColor;
		public int backColor;
		public String text;
		public float textSize;

		/**
		 * 年份
		 */
		public int year;

		/**
		 * 月份
		 */
		public int month;

		/**
		 * 日期
		 */
		public int day;

		/**
		 * 0 - without click, 1 - start, 2 - end, 3 - same
		 */
		public int clickIndex;

		/**
		 * Grid column and row, header row 0, where the date was tapped; computeMarkState uses it
		 * as the marker position.
		 */
		public Point clickPoint;

		@Override
		public int compareTo(Object object) {
			CalendarDay entity = (CalendarDay) object;

			return compareDate(entity);
		}

		public void setDate(int yearNumber, int monthNumber, int dayNumber) {
			year = yearNumber;
			month = monthNumber;
			day = dayNumber;
		}

		public void init() {
		}

		@Override
		public int hashCode() {
			// Packs the date as year * 10000 + month * 100 + day, e.g. year 5, month 3, day 7
			// gives 50307; compareDate relies on this order.
			return year * 10000 + month * 100 + day;
		}

		@Override
		public boolean equals(Object object) {
			if (object == this) {
				return true;
			}

			// Compares runtime class names, so a subclass instance never equals a base instance
			// even with the same date.
			if (object == null || !object.getClass().getName().equals(this.getClass().getName())) {
				return false;
			}

			CalendarDay entity = (CalendarDay) object;

			return entity.year == year && entity.month == month && entity.day == day;
		}

		public int compareDate(CalendarDay entity) {
			// Negative when this date is earlier, zero when equal, as long as month and day stay
			// below 100.
			return hashCode() - entity.hashCode();
		}

		@Override
		public String toString() {
			return "mYearNumber = " + year + " mMonthNumber = " + month + " mDayNumber = " + day +
					" mClickIndex = " + clickIndex + " mClickPoint = " + clickPoint.toString();
		}

		public boolean isFull() {
			return full;
		}

		public boolean isSelected() {
			return selected;
		}
	}
}
