package com.dorsario.component.ptr.adapter;

public abstract class PtrAdapter<T> extends BaseListAdapter<T> {
}
