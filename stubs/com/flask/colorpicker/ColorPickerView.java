// Stand-in for the colour-picker library.
// ColorPickerView.WHEEL_TYPE is the wheel type; the circle is the one there is.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        /**
         * Only CIRCLE here; the library also has FLOWER.
         */
        CIRCLE
    }
}
