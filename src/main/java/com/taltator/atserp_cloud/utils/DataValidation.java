/*
 * Static string checks; CSVCreator uses isNullString to decide when a cell gets a "-" placeholder.
 */
package com.taltator.atserp_cloud.utils;

import android.util.Patterns;

public class DataValidation {

    public static boolean isNullString(String str) {

        try {
            // Returns true for null, "" or the word "null" in any letter case, such as "NULL";
            // whitespace-only text counts as present.
            if (str == null || str.equalsIgnoreCase("") || str.equalsIgnoreCase("null")) {
                return true;
            } else {
                return false;
            }

        } catch (NullPointerException e) {

            return false;
        }

    }


    /**
     * A null target gives false; otherwise the whole sequence must match Android's built-in email
     * pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

}
