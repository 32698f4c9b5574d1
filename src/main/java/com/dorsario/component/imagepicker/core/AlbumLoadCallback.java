package com.dorsario.component.imagepicker.core;

import com.dorsario.component.imagepicker.model.AlbumEntry;

import java.util.List;

/**
 * Receives the albums found on the device, on the main thread.
 */
public interface AlbumLoadCallback {
    void onAlbumsLoaded(List<AlbumEntry> albums);
}
