package com.dorsario.component.util;

public class ScreenUtils {
}
