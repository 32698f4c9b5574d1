package com.dorsario.component.tab;

public class AppViewPager extends android.support.v4.view.ViewPager {
    public AppViewPager(android.content.Context context, android.util.AttributeSet attrs) { super(context, attrs); }
}
