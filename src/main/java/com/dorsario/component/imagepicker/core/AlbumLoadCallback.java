package com.dorsario.component.imagepicker.core;

public interface AlbumLoadCallback {
}
