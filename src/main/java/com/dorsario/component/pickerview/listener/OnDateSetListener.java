package com.dorsario.component.pickerview.listener;

public interface OnDateSetListener {
}
