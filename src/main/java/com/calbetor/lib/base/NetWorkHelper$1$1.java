package com.calbetor.lib.base;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Delivers the response to the listener on OkHttp's callback thread, not the main thread.
 */
class NetWorkHelper$1$1 implements Callback {
    final NetWorkHelper$1 outer;

    NetWorkHelper$1$1(NetWorkHelper$1 runnable) {
        this.outer = runnable;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (this.outer.listener != null) {
            // Network failures always report code -1, matching the pre-flight failures.
            this.outer.listener.onRequestFailed(-1, e.getMessage());
        }

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            // The body can be read only once, so it is consumed here before any processing.
            String str = response.body().string();
            if (this.outer.encrypt) {
                // The response is passed through log1 only when the request was made with
                // builtInProtocol set.
                str = NetWorkHelper.log1(str);
            }

            if (this.outer.listener != null) {
                this.outer.listener.onRequestSuccess(str);
            }
        } else if (this.outer.listener != null) {
            // Non-2xx responses report the HTTP status code and reason phrase.
            this.outer.listener.onRequestFailed(response.code(), response.message());
        }
        // A failed response's body is never read, so it is closed here to release the connection.
        response.close();

    }
}
