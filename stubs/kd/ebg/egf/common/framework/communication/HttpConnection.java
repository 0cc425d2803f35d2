/* 替身（stand-in）：代替加载本适配器的支付平台，仅含适配器调用的成员。 */
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 以 POST 方式连到 http://host:port/ 的 HTTP 连接，带上工厂设置的请求头
 */
public class HttpConnection implements IConnection {
    private final String url;
    private final Map<String, String> headers;
    private HttpURLConnection connection;

    HttpConnection(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    @Override
    public void openConnection() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if ("Content-Length".equalsIgnoreCase(header.getKey())) {
                connection.setFixedLengthStreamingMode(Long.parseLong(header.getValue()));
            } else {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        connection.connect();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }
}
