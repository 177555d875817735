/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvonex.dualparallel.editor;

public class Test {
}
