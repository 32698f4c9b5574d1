package com.dorsario.component.imagepicker.core;

public class PhotoLoaderUtil {
}
