package com.cyromex.alumnus.stickerapp;

import c.b.a.c.a_2;

import com.example.samplestickerapp.StickerPack;

import java.util.ArrayList;

/**
 * Supplies the ArrayList<StickerPack> type used when Personal reads the stored packs back.
 */
class PersonalPackReadType extends a_2<ArrayList<StickerPack>> {
    final Personal personal;

    PersonalPackReadType(Personal personal){
        this.personal = personal;
    }


}
