/*
 * Gson type token that lets loadStickerBook parse the stored JSON as an ArrayList of StickerPack.
 */
package com.cyromex.alumnus.stickerapp;

import com.google.gson.reflect.TypeToken;

import com.example.samplestickerapp.StickerPack;

import java.util.ArrayList;

final class StickerPackListType extends TypeToken<ArrayList<StickerPack>> {
}
