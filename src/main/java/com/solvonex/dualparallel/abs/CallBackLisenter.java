/*
 * Result callback: onSuccess carries one string, and onFail carries nothing.
 */
package com.solvonex.dualparallel.abs;

public interface CallBackLisenter {
    void onSuccess(String s);

    void onFail();
}
