// Stand-in for the colour-picker library, under the shrunk names the app calls.
// Told of each colour tapped in the picker.
package com.c.a;

public interface e {
    void a(int selectedColor);
}
