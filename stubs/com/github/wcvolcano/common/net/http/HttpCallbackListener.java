// Stand-in for the common library's HttpCallbackListener: receives the result of an HTTP request.
package com.github.wcvolcano.common.net.http;

public interface HttpCallbackListener {
    void onFinish(String response);

    void onError(Exception e);
}
