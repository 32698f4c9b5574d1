package com.dorsario.component.camera;

public class AutoFocusManager {
}
