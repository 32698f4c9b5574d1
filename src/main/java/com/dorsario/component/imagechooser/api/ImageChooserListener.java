package com.dorsario.component.imagechooser.api;

/**
 * Result of ImageChooserManager. Both methods are called on a background thread.
 */
public interface ImageChooserListener {
    /**
     * @param isOriginalSize true when no smaller copies were made and every path is the original
     */
    void onImageChosen(ChosenImage image, boolean isOriginalSize);

    void onError(String reason);
}
