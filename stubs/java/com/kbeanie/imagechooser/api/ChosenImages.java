// Stand-in for the image chooser library (com.kbeanie.imagechooser): ChosenImages, the result of a
// multiple pick. The stand-in manager picks single images only, so it never hands one out.
package com.kbeanie.imagechooser.api;

public class ChosenImages {
}
