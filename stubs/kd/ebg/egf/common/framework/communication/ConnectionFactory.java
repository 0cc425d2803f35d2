/* 替身（stand-in）：代替加载本适配器的支付平台，仅含适配器调用的成员。 */
package kd.ebg.egf.common.framework.communication;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * 签名服务器的地址取自银行参数 signIp、signPort
 */
public class ConnectionFactory {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public static ConnectionFactory getInstanceAutoInit() {
        return new ConnectionFactory();
    }

    public void setHttpHeader(String name, String value) {
        headers.put(name, value);
    }

    public IConnection createSignConnection() {
        String url = "http://" + RequestContextUtils.getBankParameterValue("signIp") + ":"
                + RequestContextUtils.getBankParameterValue("signPort") + "/";
        if (EBContext.getContext().getProxyType() != null) {
            return new SSLConnection(url, headers);
        }
        return new HttpConnection(url, headers);
    }
}
