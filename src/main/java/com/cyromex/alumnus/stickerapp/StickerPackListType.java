package com.cyromex.alumnus.stickerapp;

import c.b.a.c.a_2;

import com.example.samplestickerapp.StickerPack;

import java.util.ArrayList;

/**
 * It is declared as a subclass so the ArrayList<StickerPack> argument stays readable at runtime.
 * loadStickerBook uses it as its target type.
 */
final class StickerPackListType extends a_2<ArrayList<StickerPack>> {
}
