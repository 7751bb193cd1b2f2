/*
 * Mutable holder for one grid slot; the adapter expects an empty string, not null, when the slot
 * has no image.
 */
package com.cyromex.alumnus.stickerapp.model;

/**
 * One slot of the personal grid: its number and the image it shows, empty until one is set.
 */
public class StickerItem {
    public int id;
    public String imageUri;

    public StickerItem(int id, String imageUri) {
        this.id = id;
        this.imageUri = imageUri;
    }

    @Override
    public String toString() {
        // Prints as id:imageUri, e.g. 3: for an empty slot.
        return id + ":" + imageUri;
    }
}
