package com.dorsario.component.helper;

public class DensityUtils {
}
