/*
 * Bean for one quote, its author and an int favourite flag; nothing is validated, and favorite
 * starts at 0 until set.
 */
package com.velnovel.muslimshare.classes;

/**
 * A quote and its author.
 */
public class Quotes {
    String quotes;
    String author;
    int favorite;

    public String getQuotes() {
        return quotes;
    }

    public void setQuotes(String quotes) {
        this.quotes = quotes;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
}
