package com.dorsario.component.views;

public class HackyViewPager extends android.support.v4.view.ViewPager {
}
