/*
 * Single-method callback that hands one string back to its caller.
 */
package com.calbetor.lib.base;

public interface OnCallBackListener {
    void onCallBack(String s);
}
