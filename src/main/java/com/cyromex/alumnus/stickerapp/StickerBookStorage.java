package com.cyromex.alumnus.stickerapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import c.b.a.B;
import c.b.a.C;
import c.b.a.D;
import c.b.a.r;
import c.b.a.u;
import c.b.a.v;
import c.b.a.w;

import com.example.samplestickerapp.StickerPack;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The pack list is kept as JSON under "stickerbook" in the private "StickerMaker" preferences, the
 * same names Personal writes to.
 */
public class StickerBookStorage {

    private static final String GALLERY_SHARED_PREF = "StickerMaker";
    private static final String INSTATE_STICKER_BOOK = "stickerbook";

    public static ArrayList<StickerPack> loadStickerBook(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GALLERY_SHARED_PREF, context.MODE_PRIVATE);
        // An empty string is used when nothing has been stored yet.
        String sb = sharedPreferences.getString(INSTATE_STICKER_BOOK, "");
        Type stickerPackListType = new StickerPackListType().b();
        r gson = new r();
        gson.a(Uri.class, new UriDeserializer());

        return gson.a().a(sb, stickerPackListType);
    }

    public static class UriDeserializer implements v<Uri> {
        @Override
        public Uri a(w json, Type typeOfT, u context) {
            String url = json.toString().replace("\"", "");
            return Uri.parse(url);
        }
    }

    public static class UriSerializer implements D<Uri> {
        @Override
        public w a(Uri uri, Type type, C jsenContext) {
            return new B(uri.toString());
        }
    }
}
