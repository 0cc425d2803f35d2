/*
 * Turns the bank's XML reply into a single outcome applied to every payment in the batch. The
 * root's RspCode child decides between success and failure, and that code and RspMsg are copied
 * onto each PaymentInfo, so a batch is reported all-or-nothing.
 */
package kd.ebg.aqap.banks.crcb.dc.payment.company;

import java.io.StringReader;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo.PayState;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 付款应答解析
 */
public class PayParser {
    /** 银行应答的成功码 */
    public static final String SUCCESS_CODE = "000000";

    private EBGLogger logger = EBGLogger.getInstance().getLogger(PayParser.class);

    /**
     * 按银行应答设置每笔付款的状态：成功码为成功，否则为失败，都带上银行的返回码和返回信息
     */
    public PaymentInfo[] parsePay(PaymentInfo[] paymentInfos, String response) {
        logger.info("付款应答报文：{}", response);
        Element root;
        try {
            // Any parse failure, including plain non-XML text as in the test, is rethrown as a
            // service exception that keeps the cause.
            root = new SAXBuilder().build(new StringReader(response)).getRootElement();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析付款应答报文失败", "PayParser_0", "ebg-aqap-banks-crcb-dc", new Object[0]), e);
        }
        // getChildTextTrim gives null when RspCode is absent. Null never equals the success code,
        // so such a reply marks every payment FAIL with a null bank code.
        String code = root.getChildTextTrim("RspCode");
        PayState state = SUCCESS_CODE.equals(code) ? PayState.SUCCESS : PayState.FAIL;
        // The array is updated in place and then returned. An empty array comes back unchanged,
        // but only after the reply has parsed.
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfo.setPayState(state, code, root.getChildTextTrim("RspMsg"));
        }
        return paymentInfos;
    }
}
