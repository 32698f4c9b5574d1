package com.dorsario.component.calendar;

public class WeekView extends android.view.View {
    public WeekView(android.content.Context context, android.util.AttributeSet attrs) { super(context, attrs); }
}
