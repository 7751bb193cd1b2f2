/*
 * Holds a pack's metadata as public fields and its stickers as a list that starts empty. The
 * content provider reads the fields and the stickers directly. addSticker appends picked images
 * under generated names, while setStickerImages swaps in a whole list.
 */
package com.example.samplestickerapp;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack as WhatsApp reads it through the content provider. Gson stores it, fields and
 * stickers, under "stickerbook".
 */
public class StickerPack {
    public String identifier;
    public String name;
    public String publisher;
    public String trayImageFile;
    public String publisherEmail;
    public String publisherWebsite;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;
    /**
     * The live list: getStickers returns it and setStickerImages replaces it, neither one copying.
     */
    private List<StickerImage> stickers = new ArrayList<>();

    public StickerPack(String identifier, String name, String publisher, String trayImageFile,
                       String publisherEmail, String publisherWebsite, String privacyPolicyWebsite,
                       String licenseAgreementWebsite) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public void setStickerImages(List<StickerImage> stickers) {
        this.stickers = stickers;
    }

    public List<StickerImage> getStickers() {
        return stickers;
    }

    /**
     * A picked image joins the pack under a file name of its own and keeps its Uri, which the
     * content provider opens when WhatsApp asks for that file. The context is not needed for that.
     */
    public void addSticker(Uri uri, Context context) {
        // Names follow the count, so a pack with 3 stickers gets sticker4.webp next; the emoji
        // list starts empty.
        StickerImage sticker = new StickerImage("sticker" + (stickers.size() + 1) + ".webp", new ArrayList<String>());
        sticker.uri = uri;
        stickers.add(sticker);
    }

    @Override
    public String toString() {
        return "StickerPack{" + identifier + ", " + name + ", " + publisher + ", " + stickers.size() + " stickers}";
    }
}
