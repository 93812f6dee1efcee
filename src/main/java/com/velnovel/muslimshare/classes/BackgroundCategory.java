/*
 * Plain data holder for a store category: an id, a name and its list of BackgroundCategoryImage
 * items, each with a getter and a setter. Nothing is validated, and the list is stored and
 * returned as the same reference, so changes through either side show in both.
 */
package com.velnovel.muslimshare.classes;

import java.util.ArrayList;

/**
 * A category of the background store.
 */
public class BackgroundCategory {
    int id;
    String name;
    ArrayList<BackgroundCategoryImage> alBackgroundCategory;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<BackgroundCategoryImage> getAlBackgroundCategory() {
        return alBackgroundCategory;
    }

    public void setAlBackgroundCategory(ArrayList<BackgroundCategoryImage> alBackgroundCategory) {
        this.alBackgroundCategory = alBackgroundCategory;
    }
}
