/*
 * Gson type token used when writing the sticker book as an ArrayList of StickerPack. The Personal
 * reference does not affect the type.
 */
package com.cyromex.alumnus.stickerapp;

import com.google.gson.reflect.TypeToken;

import com.example.samplestickerapp.StickerPack;

import java.util.ArrayList;

class PersonalPackWriteType extends TypeToken<ArrayList<StickerPack>> {
    final Personal personal;

    PersonalPackWriteType(Personal personal){
        this.personal = personal;
    }
}
