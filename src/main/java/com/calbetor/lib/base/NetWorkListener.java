/*
 * Callback pair for the outcome of one HTTP request.
 */
package com.calbetor.lib.base;

public interface NetWorkListener {
    void onRequestSuccess(String response);

    void onRequestFailed(int code, String message);
}
