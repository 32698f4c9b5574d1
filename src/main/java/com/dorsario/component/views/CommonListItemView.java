package com.dorsario.component.views;

public class CommonListItemView extends android.widget.RelativeLayout {
}
