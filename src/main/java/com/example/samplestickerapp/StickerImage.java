/*
 * Plain data for one sticker. The emoji list is kept as given, and the constructor leaves uri
 * null; it is set afterwards for a picked image.
 */
package com.example.samplestickerapp;

import android.net.Uri;

import java.util.List;

/**
 * One sticker of a pack: its file name within the pack and its emojis. A picked sticker also
 * keeps the Uri it was picked from; one in the assets has none.
 */
public class StickerImage {
    public String imageFileName;
    public List<String> emojis;
    public Uri uri;

    public StickerImage(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }
}
