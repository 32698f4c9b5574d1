package com.dorsario.component.views;

public class CommonEmptyView extends android.widget.FrameLayout {
}
