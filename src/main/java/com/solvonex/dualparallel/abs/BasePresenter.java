/*
 * Presenter contract with a single start() entry point and no arguments.
 */
package com.solvonex.dualparallel.abs;

public interface BasePresenter {
    void start();
}
