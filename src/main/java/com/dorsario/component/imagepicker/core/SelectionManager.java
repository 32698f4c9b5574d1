package com.dorsario.component.imagepicker.core;

public class SelectionManager {
}
