/*
 * Holds app-wide settings: a support email, share text and the URLs for rating, a Facebook page,
 * the privacy policy, the terms and more apps. Each field is public and has a matching getter and
 * setter. No field has a default, so any value that is never set reads as null.
 */
package com.galnonia.secretsofsuccess.model;

public class Settings {
    /**
     * Values are stored exactly as given; none of the setters checks the format of an address or
     * URL.
     */
    public String supportEmail;
    public String shareText;
    public String rateUrl;
    public String facebookUrl;
    public String privacyPolicyUrl;
    public String termsUrl;
    public String moreAppsUrl;

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getShareText() {
        return shareText;
    }

    public String getTermsUrl(){
        return termsUrl;
    }

    public String getRateUrl() {
        return rateUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getMoreAppsUrl() {
        return moreAppsUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public void setRateUrl(String rateUrl) {
        this.rateUrl = rateUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public void setMoreAppsUrl(String moreAppsUrl) {
        this.moreAppsUrl = moreAppsUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }
}
