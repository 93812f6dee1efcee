package com.velnovel.muslimshare.interfaces;

/**
 * A tap on a list item: the editor's menu gets the menu position as index, the saved designs list
 * the list position.
 */
public interface AdapterItemOnClick {
    void OnClick(int view, int index);
}
