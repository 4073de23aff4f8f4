package com.android.java.awt;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks images until they are loaded. Images here are complete as soon as they exist, so the
 * waits return at once.
 */
public class MediaTracker {
    private final List<Image> images = new ArrayList<>();

    public void addImage(Image image, int id) {
        images.add(image);
    }

    public void removeImage(Image image) {
        images.remove(image);
    }

    public void waitForAll() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    public void waitForID(int id) throws InterruptedException {
        waitForAll();
    }
}
