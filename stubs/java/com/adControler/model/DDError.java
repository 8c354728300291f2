// Stand-in for the ad SDK's DDError; the stand-in's ads never fail, so none is made.
package com.adControler.model;

public class DDError {
    private final int code;
    private final String message;

    public DDError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getAdLoadFailureInfo() {
        return message;
    }

    public String getWaterfall() {
        return "";
    }
}
