package com.velnovel.muslimshare.classes;

import java.util.ArrayList;

/**
 * The store's categories, kept as a sticky event.
 */
public class OnlineBackgroundData {
    ArrayList<BackgroundCategory> alBackground;

    public ArrayList<BackgroundCategory> getAlBackground() {
        return alBackground;
    }

    public void setAlBackground(ArrayList<BackgroundCategory> alBackground) {
        this.alBackground = alBackground;
    }
}
