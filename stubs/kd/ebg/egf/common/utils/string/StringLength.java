/* 替身（stand-in）：代替加载本适配器的支付平台，仅含适配器调用的成员。 */
package kd.ebg.egf.common.utils.string;

import java.io.UnsupportedEncodingException;

public class StringLength {
    /** 文本在该编码下的字节数 */
    public static int getLength4DataWithEncoding(String data, String encoding) throws UnsupportedEncodingException {
        return data.getBytes(encoding).length;
    }
}
