// Stand-in for the image chooser library (com.kbeanie.imagechooser): ChosenImage, a picked image
// as a local file.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private final String filePathOriginal;

    ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    /** Absolute path of the image file in the chooser's folder. */
    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
