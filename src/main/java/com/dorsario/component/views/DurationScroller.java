package com.dorsario.component.views;

public class DurationScroller extends android.widget.Scroller {
}
