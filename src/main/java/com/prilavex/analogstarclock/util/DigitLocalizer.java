/*
 * Reads the stored language index on every call and moves each ASCII digit by its distance from
 * '0' onto that language's zero; every other character is copied as it is.
 */
package com.prilavex.analogstarclock.util;

import android.content.Context;

import com.prilavex.analogstarclock.R;

/**
 * Writes the digits 0 to 9 of a text in the app language's own digits.
 */
public class DigitLocalizer {

    // The zero digit of each language, in BaseActivity's index order
    private static final char[] ZEROS = {'0', '\u0660', '\u09E6', '\u0AE6', '\u0966', '\u0A66'};

    public static String localize(Context context, String text) {
        int language = SettingsStore.getInstance().get(context.getString(R.string.prefKeyAppLanguage), 0);
        char zero = language >= 0 && language < ZEROS.length ? ZEROS[language] : '0';
        StringBuilder localized = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            localized.append(c >= '0' && c <= '9' ? (char) (zero + (c - '0')) : c);
        }
        return localized.toString();
    }
}
