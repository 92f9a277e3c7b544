/*
 * Keeps the running application in a static field and builds the six settings typefaces once in
 * onCreate. Code without a Context, such as SettingsStore, reaches the app through getInstance,
 * which returns null until onCreate has run.
 */
package com.prilavex.analogstarclock;

import android.app.Application;
import android.graphics.Typeface;

/**
 * The application. It gives the app-wide context and the six clock fonts.
 */
public class AppAnalogBubbleClock extends Application {

    private static AppAnalogBubbleClock instance;

    // The six font styles of the settings screen, all built into the platform
    private Typeface[] typefaces;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in the app can ask for it, since SettingsStore takes its
        // Context from here.
        instance = this;
        typefaces = new Typeface[]{
                Typeface.DEFAULT,
                Typeface.DEFAULT_BOLD,
                Typeface.SERIF,
                Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC),
                Typeface.MONOSPACE,
                Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC)};
    }

    public static AppAnalogBubbleClock getInstance() {
        return instance;
    }

    // A style outside 0 to 5 gets the default face
    public Typeface getTypeface(int style) {
        return style >= 0 && style < typefaces.length ? typefaces[style] : Typeface.DEFAULT;
    }
}
