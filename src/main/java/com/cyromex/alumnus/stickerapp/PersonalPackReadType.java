/*
 * Gson type token for reading an ArrayList of StickerPack. The held Personal reference plays no
 * part in the type.
 */
package com.cyromex.alumnus.stickerapp;

import com.google.gson.reflect.TypeToken;

import com.example.samplestickerapp.StickerPack;

import java.util.ArrayList;

class PersonalPackReadType extends TypeToken<ArrayList<StickerPack>> {
    final Personal personal;

    PersonalPackReadType(Personal personal){
        this.personal = personal;
    }


}
