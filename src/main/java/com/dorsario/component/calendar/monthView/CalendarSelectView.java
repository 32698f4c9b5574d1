package com.dorsario.component.calendar.monthView;

public class CalendarSelectView extends android.widget.LinearLayout {
    public CalendarSelectView(android.content.Context context, android.util.AttributeSet attrs) { super(context, attrs); }
}
