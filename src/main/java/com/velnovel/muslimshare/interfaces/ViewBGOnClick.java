package com.velnovel.muslimshare.interfaces;

/**
 * A tap on a store background: path is a file when isFile is true, else its URL.
 */
public interface ViewBGOnClick {
    void OnClick(boolean isFile, String path);
}
