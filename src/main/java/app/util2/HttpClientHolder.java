package app.util2;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * 共用一个 Apache HttpClient（连接池复用）
 */
public class HttpClientHolder {

    private static HttpClient client;

    public static synchronized HttpClient getClient() {
        if (client == null) {
            client = HttpClients.createDefault();
        }
        return client;
    }
}
