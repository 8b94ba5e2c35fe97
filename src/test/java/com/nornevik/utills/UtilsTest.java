/*
 * Checks Utils.parseHtmlImageString: for this HTML it expects the src of the JPG, which comes
 * after an .svg logo and before a .png, and an empty string when the HTML has no image.
 */
package com.nornevik.utills;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void newsThumbnailIsTheFirstPictureOfTheItemsHtml() {
        String withImage = "<p>Drop date set.</p><img src=\"http://app.example/logo.svg\">"
                + "<img src=\"http://app.example/images/shoe.JPG\"><img src=\"http://app.example/b.png\">";
        assertEquals("http://app.example/images/shoe.JPG", Utils.parseHtmlImageString(withImage));
        assertEquals("", Utils.parseHtmlImageString("<p>No pictures in this one.</p>"));
    }
}
