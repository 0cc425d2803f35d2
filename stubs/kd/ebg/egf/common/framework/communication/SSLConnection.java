/* 替身（stand-in）：代替加载本适配器的支付平台，仅含适配器调用的成员。 */
package kd.ebg.egf.common.framework.communication;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import kd.ebg.egf.common.framework.communication.util.IOUtils;

/**
 * 设置了代理类型时使用的连接。替身不做 TLS，按请求编码收发明文。
 */
public class SSLConnection extends HttpConnection {
    SSLConnection(String url, Map<String, String> headers) {
        super(url, headers);
    }

    public void sendMsg(OutputStream outputStream, String message) {
        IOUtils.sendFully(outputStream, message);
    }

    public String getResponse(InputStream inputStream) {
        return IOUtils.readFully(inputStream);
    }
}
