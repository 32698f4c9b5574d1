package com.dorsario.component.drawable;

public class AppStateUtils {
}
