package com.galnonia.secretsofsuccess.models;

/**
 * An image quote: fileName is the file name of its picture on the image server. Two image quotes
 * are the same quote when their file names match, so a stored favourite is found again after a
 * reload.
 */
public class QuoteImage {
    private final String fileName;

    public QuoteImage(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QuoteImage && fileName.equals(((QuoteImage) o).fileName);
    }

    @Override
    public int hashCode() {
        return fileName.hashCode();
    }
}
