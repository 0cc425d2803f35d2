/*
 * Reads the transType bank parameter again on every call, without caching, and returns the type of
 * the first pair whose trimmed account equals accNo.
 */
package kd.ebg.aqap.banks.crcb.dc;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 本行的业务参数
 */
public class BankBusinessConfig {

    /**
     * 付款账号的交易类型，取自银行参数 transType（“账号=类型”，逗号分隔）；未配置的账号为空串
     */
    public static String getTransType(String accNo) {
        String config = RequestContextUtils.getBankParameterValue("transType");
        if (!StringUtils.isEmpty(config)) {
            for (String pair : config.split(",")) {
                // The limit of 2 keeps any further '=' inside the type, so "acc=a=b" gives "a=b".
                // A pair without '=' splits to length 1 and is skipped.
                String[] accAndType = pair.split("=", 2);
                // Only the configured side is trimmed, so an accNo argument with padding never
                // matches.
                if (accAndType.length == 2 && accAndType[0].trim().equals(accNo)) {
                    return accAndType[1].trim();
                }
            }
        }
        return "";
    }
}
