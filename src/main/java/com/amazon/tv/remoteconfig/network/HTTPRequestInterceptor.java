/*
 * Adds the account's access token as a header to each outgoing request before it continues down
 * the OkHttp chain. When no token is available, it cancels the call and returns a locally built
 * 400 response instead of contacting the server.
 */
package com.amazon.tv.remoteconfig.network;

import android.util.Log;

import java.io.IOException;

import lombok.NonNull;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HTTPRequestInterceptor implements Interceptor {

    private static final String TAG = HTTPRequestInterceptor.class.getSimpleName();

    private final AccountManager accountManager;

    HTTPRequestInterceptor(@NonNull AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public final Response intercept(@NonNull Chain chain) throws IOException {
        Log.i(TAG, "Intercepting http request");
        Request originalRequest = chain.request();
        final String accessToken = this.accountManager.fetchAccessToken();
        if (accessToken == null) {
            Log.e(TAG, "Access token is empty and cannot make request now");
            chain.call()
                    .cancel();
            final String message = "Unable to retrieve access token";
            // The built response carries the original request and the error text as its body, so
            // callers see it like a server 400 reply, which HTTPStatusCode maps to BAD_REQUEST.
            return new Response.Builder()
                    .code(400)
                    .protocol(Protocol.HTTP_2)
                    .message(message)
                    .body(ResponseBody.create(null, message))
                    .request(originalRequest)
                    .build();
        }
        Request compressedRequest = originalRequest.newBuilder()
                .addHeader("x-amz-access-token", accessToken)
                .build();
        return chain.proceed(compressedRequest);
    }
}
