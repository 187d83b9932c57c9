// Stand-in for the outside material dialogs library (com.afollestad.materialdialogs): which button was pressed.
package com.afollestad.materialdialogs;

public enum b_2 {
    POSITIVE, NEUTRAL, NEGATIVE
}
