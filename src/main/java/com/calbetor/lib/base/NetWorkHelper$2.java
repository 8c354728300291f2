package com.calbetor.lib.base;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reports the reply of a plain (unencrypted) request to the listener on OkHttp's callback thread.
 */
class NetWorkHelper$2 implements Callback {
    final NetWorkListener listener;

    NetWorkHelper$2(NetWorkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (this.listener != null) {
            this.listener.onRequestFailed(-1, e.getMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            String str = response.body().string();
            if (this.listener != null) {
                this.listener.onRequestSuccess(str);
            }
        } else if (this.listener != null) {
            this.listener.onRequestFailed(response.code(), response.message());
        }
    }
}
