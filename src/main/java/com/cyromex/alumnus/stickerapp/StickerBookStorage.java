/*
 * Reads the sticker book, a JSON array of packs kept in the StickerMaker preferences under the key
 * stickerbook. It also supplies the Gson adapters that store Uri values as plain strings. Personal
 * writes with UriSerializer and reads with UriDeserializer, using the same file and key.
 */
package com.cyromex.alumnus.stickerapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import com.example.samplestickerapp.StickerPack;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StickerBookStorage {

    private static final String GALLERY_SHARED_PREF = "StickerMaker";
    private static final String INSTATE_STICKER_BOOK = "stickerbook";

    /**
     * Returns null when the key is absent, since Gson parses the empty-string default to null.
     * Malformed JSON makes Gson throw, which PersonalEntry's task catches.
     */
    public static ArrayList<StickerPack> loadStickerBook(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GALLERY_SHARED_PREF, Context.MODE_PRIVATE);
        String sb = sharedPreferences.getString(INSTATE_STICKER_BOOK, "");
        Type stickerPackListType = new StickerPackListType().getType();
        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(Uri.class, new UriDeserializer());

        return gson.create().fromJson(sb, stickerPackListType);
    }

    public static class UriDeserializer implements JsonDeserializer<Uri> {
        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            String url = json.toString().replace("\"", "");
            return Uri.parse(url);
        }
    }

    public static class UriSerializer implements JsonSerializer<Uri> {
        @Override
        public JsonElement serialize(Uri uri, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(uri.toString());
        }
    }
}
