/*
 * Holds an app's listing details in public fields: name, description, rating, version name,
 * package name, contact email, website and developer. Every field has a getter, but only the last
 * five have setters, so name, description and rating are set by writing the public fields
 * directly.
 */
package com.galnonia.secretsofsuccess.model;

public class AppInfo{
    public String versionName;
    public String packageName;
    public String email;
    public String website;
    public String developer;
    public String name;
    public String description;
    public String rating;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getRating() {
        return rating;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setWebsite(String website) {
        this.website = website;
    }


}
