/*
 * Pairs a label with an integer id; only the id has a getter.
 */
package com.galnonia.secretsofsuccess.model;

public class Item {
    public String label;
    public int id;

    public int getId() {
        return id;
    }


}
