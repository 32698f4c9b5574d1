package com.dorsario.component.imagechooser.api;

/**
 * Where the image chooser writes the images it copies, captures and scales.
 */
public class ImageChooserConfig {
    private static String folderPath;

    public static void setFolderPath(String path) {
        folderPath = path;
    }

    /**
     * The folder set with setFolderPath, or null when none was set.
     */
    public static String getFolderPath() {
        return folderPath;
    }
}
