// Stand-in for the colour-picker library, under the shrunk names the app calls.
// Told of the chosen colour when the picker's positive button is pressed.
package com.c.a.a;

import android.content.DialogInterface;

public interface a_2 {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
