// Stand-in for com.kbeanie:multipicker (not served in a usable form): the members the app calls.
package com.kbeanie.multipicker.api.entity;

/** A picked picture: the saved (resized) file and a smaller thumbnail of it. */
public class ChosenImage {
    private final String originalPath;
    private final String thumbnailPath;

    public ChosenImage(String originalPath, String thumbnailPath) {
        this.originalPath = originalPath;
        this.thumbnailPath = thumbnailPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
