package com.galnonia.secretsofsuccess.models;

/**
 * An image quote: p is the file name of its picture on the image server. Two image quotes are the
 * same quote when their file names match, so a stored favourite is found again after a reload.
 */
public class QuoteImage {
    private final String p;

    public QuoteImage(String p) {
        this.p = p;
    }

    public String getP() {
        return p;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QuoteImage && p.equals(((QuoteImage) o).p);
    }

    @Override
    public int hashCode() {
        return p.hashCode();
    }
}
