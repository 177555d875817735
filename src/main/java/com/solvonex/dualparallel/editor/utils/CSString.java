/*
 * Immutable CharSequence over a String: length and charAt delegate to it, subSequence wraps a
 * substring in a new CSString, and toString returns the wrapped String itself.
 */
package com.solvonex.dualparallel.editor.utils;

/**
 * A CharSequence that wraps a String.
 */
public class CSString implements CharSequence {
    private final String mValue;

    public CSString(String value) {
        this.mValue = value;
    }

    @Override
    public int length() {
        return mValue.length();
    }

    @Override
    public char charAt(int index) {
        return mValue.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return new CSString(mValue.substring(start, end));
    }

    @Override
    public String toString() {
        return mValue;
    }
}
