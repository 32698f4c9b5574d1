package com.dorsario.component.dialog;

public class ToastUtils {
}
