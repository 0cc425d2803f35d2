/* 替身（stand-in）：代替加载本适配器的支付平台，仅含适配器调用的成员。 */
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * 当前线程的请求上下文：银行参数、请求编码、代理类型和当前连接
 */
public class EBContext {
    private static final ThreadLocal<EBContext> CONTEXT = ThreadLocal.withInitial(EBContext::new);
    private Map<String, String> bankParameters = new HashMap<>();
    private String charset = "UTF-8";
    private String proxyType;
    private IConnection connection;

    public static EBContext getContext() {
        return CONTEXT.get();
    }

    public Map<String, String> getBankParameters() {
        return bankParameters;
    }

    public void setBankParameters(Map<String, String> bankParameters) {
        this.bankParameters = bankParameters;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public IConnection getConnection() {
        return connection;
    }

    public void setConnection(IConnection connection) {
        this.connection = connection;
    }
}
