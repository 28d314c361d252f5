/*
 * Single-method callback interface through which a CallbackResult is delivered to onResult.
 */
package com.apptimize;

public interface ResultCallback {
    public void onResult(CallbackResult value);
}
