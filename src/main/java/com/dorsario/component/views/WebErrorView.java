package com.dorsario.component.views;

public class WebErrorView extends android.widget.LinearLayout {
}
