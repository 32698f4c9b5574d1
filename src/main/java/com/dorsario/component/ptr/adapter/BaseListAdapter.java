package com.dorsario.component.ptr.adapter;

public abstract class BaseListAdapter<T> extends android.widget.BaseAdapter implements AdapterFactory<T> {
}
