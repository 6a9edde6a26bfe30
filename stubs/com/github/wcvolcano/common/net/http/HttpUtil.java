// Stand-in for the common library's HttpUtil: a real HTTP GET of the address as given; the caller
// encodes its query.
package com.github.wcvolcano.common.net.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {
    /**
     * Blocks until the answer or a failure: the body goes to onFinish, any failure (an HTTP error
     * status included) to onError.
     */
    public static void getHttpRequest(String address, HttpCallbackListener listener, int timeoutMillis) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line).append('\n');
                }
            }
            listener.onFinish(body.toString());
        } catch (Exception e) {
            listener.onError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
