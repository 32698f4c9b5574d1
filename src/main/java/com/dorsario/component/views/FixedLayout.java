package com.dorsario.component.views;

public class FixedLayout extends android.widget.FrameLayout {
}
