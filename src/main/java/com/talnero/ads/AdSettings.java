/*
 * Hands out one shared instance whose isGdprConsent always answers false, so every caller sees
 * that no consent was given.
 */
package com.talnero.ads;

/**
 * The user's choices about ads. This app asks for no GDPR consent, so none is given and ads are
 * requested non-personalized.
 */
public class AdSettings {
    private static final AdSettings INSTANCE = new AdSettings();

    public static AdSettings getInstance() {
        return INSTANCE;
    }

    public boolean isGdprConsent() {
        return false;
    }
}
