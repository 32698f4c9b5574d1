package com.dorsario.component.ptr.adapter;

public interface AdapterFactory<T> {
}
