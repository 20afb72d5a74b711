/*
 * Carries one quote record in public fields: its id, its category id, the text and a translation,
 * source, author, title, description, read and favourite markers held as strings, a position and a
 * background id. Most fields have a getter and setter. categoryId, position and reserved can only
 * be set by writing the public fields, because categoryId and position have no setter and
 * setReserved leaves the field unchanged.
 */
package com.galnonia.secretsofsuccess.model;

public class Quote {
    public int id;
    public int categoryId;
    public String text;
    public String translation;
    public String reserved;
    public String source;
    public String author;
    public String title;
    public String description;
    public String read;
    public String favourite;
    /**
     * position has no accessor and backgroundId only has a setter, so both are read straight from
     * the fields.
     */
    public int position;
    public int backgroundId;

    public int getCategoryId(){
        return categoryId;
    }

    public String getText() {
        return text;
    }

    public String getSource() {
        return source;
    }

    public int getId() {
        return id;
    }

    public String getTranslation() {
        return translation;
    }

    public String getAuthor() {
        return author;
    }

    public void setReserved(String reserved) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }
}
