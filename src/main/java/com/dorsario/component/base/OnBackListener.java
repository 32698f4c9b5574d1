package com.dorsario.component.base;

public interface OnBackListener {
}
