/*
 * Lazily builds one pooled Apache HttpClient and hands that same instance to every later caller.
 */
package app.util2;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 共用一个 Apache HttpClient（连接池复用）。
 * 只注册 http：httpclient 4.5 的 SSLConnectionSocketFactory 用到 Android 自带旧版 org.apache.http 里没有的成员，
 * 在 Android（和 Robolectric）上加载即失败。
 */
public class HttpClientHolder {

    /**
     * Null until the first getClient call; read and written only under the class lock held by the
     * synchronized getter.
     */
    private static HttpClient client;

    public static synchronized HttpClient getClient() {
        if (client == null) {
            // The registry maps only the http scheme to a plain socket factory, so the pool opens
            // connections for http addresses alone.
            client = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
        }
        return client;
    }
}
