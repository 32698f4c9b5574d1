package com.dorsario.component.helper;

public class DrawableUtils {
}
