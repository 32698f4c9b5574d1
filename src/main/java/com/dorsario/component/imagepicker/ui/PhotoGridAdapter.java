package com.dorsario.component.imagepicker.ui;

public class PhotoGridAdapter extends android.widget.BaseAdapter {
}
