package com.dorsario.component.imagechooser.api;

/**
 * A chosen image: its scaled copy (the original's path when no copy was made).
 */
public class ChosenImage {
    private final String fileThumbnail;

    public ChosenImage(String fileThumbnail) {
        this.fileThumbnail = fileThumbnail;
    }

    public String getFileThumbnail() {
        return fileThumbnail;
    }
}
