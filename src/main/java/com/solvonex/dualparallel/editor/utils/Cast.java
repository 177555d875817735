/*
 * Wraps a non-null String in a CSString; null stays null.
 */
package com.solvonex.dualparallel.editor.utils;

public class Cast {
    public static final CharSequence toCharSequence(String s) {
        return s!= null ? new CSString(s) : null;
    }
}
