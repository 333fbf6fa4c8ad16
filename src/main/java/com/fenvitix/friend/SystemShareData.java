package com.fenvitix.friend;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** What one system share sends: its texts, link and image. */
public class SystemShareData {
    private final List<String> texts = new ArrayList<>();
    private String link;
    private Uri image;
    private static final String TITLE = "Share";

    public void setText(String text) {
        // Each call adds another text and keeps the earlier ones.
        texts.add(text);
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImage(Uri image) {
        this.image = image;
    }

    public Uri getImage() {
        return image;
    }

    /** The texts with the link last, each on its own line when joined. */
    public List<String> getTexts() {
        List<String> all = new ArrayList<>(texts);
        // The link always comes after every text, whatever order the setters were called in.
        if (link != null) {
            all.add(link);
        }
        return all;
    }

    public String getShareType() {
        // With an image the type is image, even when texts are set as well.
        return image != null ? "image/*" : "text/plain";
    }

    public String getTitle() {
        return TITLE;
    }

    public boolean isEmpty() {
        // An empty string passed to setText or setLink still counts as content.
        return texts.isEmpty() && link == null && image == null;
    }
}
