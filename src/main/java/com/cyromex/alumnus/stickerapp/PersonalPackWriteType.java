package com.cyromex.alumnus.stickerapp;

import c.b.a.c.a_2;

import com.example.samplestickerapp.StickerPack;

import java.util.ArrayList;

/**
 * Supplies the ArrayList<StickerPack> type used when Personal writes its packs.
 */
class PersonalPackWriteType extends a_2<ArrayList<StickerPack>> {
    final Personal personal;

    PersonalPackWriteType(Personal personal){
        this.personal = personal;
    }
}
