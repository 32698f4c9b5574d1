package com.dorsario.component.pickerview.listener;

public interface OnPickListener {
}
