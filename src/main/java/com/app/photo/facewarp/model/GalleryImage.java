package com.app.photo.facewarp.model;

/**
 * One saved image in My Creation.
 */
public class GalleryImage {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
