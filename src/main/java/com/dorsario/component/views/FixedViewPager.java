package com.dorsario.component.views;

public class FixedViewPager extends android.support.v4.view.ViewPager {
}
