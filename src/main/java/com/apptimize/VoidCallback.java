/*
 * Callback with one method, onFinished, that takes no arguments and returns nothing.
 */
package com.apptimize;

public interface VoidCallback {
    void onFinished();
}
