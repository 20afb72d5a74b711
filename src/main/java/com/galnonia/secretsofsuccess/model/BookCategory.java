/*
 * Holds a category's numeric id and name in public fields, read through getters.
 */
package com.galnonia.secretsofsuccess.model;

public class BookCategory {
    public String name;
    public int id;

    public int getId() {
        return id;
    }

    public String getName(){
        return name;
    }
}
