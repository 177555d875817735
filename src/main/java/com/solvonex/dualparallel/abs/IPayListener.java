/*
 * Payment result callback: an order id on success, an int code on failure.
 */
package com.solvonex.dualparallel.abs;

public interface IPayListener {
    void onPaySuccess(String orderId);

    void onPayFail(int code);
}
