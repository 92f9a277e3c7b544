// Stand-in for the colour-picker library, under the shrunk names the app calls.
// c_2.a_2 is the wheel type; the circle is the one there is.
package com.c.a;

public class c_2 {

    public enum a_2 {
        CIRCLE
    }
}
