/*
 * Plain holder pairing a folder's id and name with the list of its images. Fields start at 0 or
 * null, and the list is stored and returned as the same object, so a change made to it through one
 * reference is seen through every other.
 */
package com.velnovel.muslimshare.classes;

import java.util.ArrayList;

/**
 * A folder of downloaded backgrounds.
 */
public class FolderDetails {
    int id;
    String name;
    ArrayList<FolderImageDetails> alFolderImageDetails;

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

    public ArrayList<FolderImageDetails> getAlFolderImageDetails() {
        return alFolderImageDetails;
    }

    public void setAlFolderImageDetails(ArrayList<FolderImageDetails> alFolderImageDetails) {
        this.alFolderImageDetails = alFolderImageDetails;
    }
}
