package com.galnonia.secretsofsuccess.models;

/**
 * An online article as Firestore stores it. Two articles with the same id are the same article.
 */
public class Article {
    public int id;
    public String title;
    public String description;
    public String sourceUrl;
    public boolean showSource;

    @Override
    public boolean equals(Object o) {
        return o instanceof Article && ((Article) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
