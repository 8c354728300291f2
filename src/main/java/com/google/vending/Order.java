/*
 * Holds one purchase record as its JSON plus fields copied from it. The setters write the same
 * values back into the JSON, so saving only the JSON still keeps status and upload state.
 */
package com.google.vending;

import org.json.JSONException;
import org.json.JSONObject;

public final class Order {
    public JSONObject json;
    String purchaseTime = "";
    public int status = 0;
    boolean uploaded = false;

    Order() {}

    final Order parse(JSONObject json) throws JSONException {
        this.json = json;
        // Throws if purchaseTime is absent; this value is the key OrderManager stores orders
        // under.
        this.purchaseTime = json.getString("purchaseTime");
        return this;
    }

    final Order setStatus(int status) throws JSONException {
        this.status = status;
        this.json.put("status", status);
        return this;
    }

    final Order setUploaded(boolean uploaded) throws JSONException {
        this.uploaded = uploaded;
        this.json.put("uploaded", uploaded);
        return this;
    }
}
