/* 替身（stand-in）：代替加载本适配器的支付平台，仅含适配器调用的成员。 */
package kd.ebg.egf.common.context;

public class RequestContextUtils {
    public static String getBankParameterValue(String name) {
        return EBContext.getContext().getBankParameters().get(name);
    }

    public static String getCharset() {
        return EBContext.getContext().getCharset();
    }
}
