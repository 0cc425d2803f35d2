/*
 * Builds and signs a one-payment same-bank transfer request under business code CL0005 and turns
 * the bank's reply into the pay response. pack takes the first PaymentInfo and fills a field map.
 * JDOMHelper turns the map into a message, SvsSign signs it, and the header, signature and message
 * are combined into the request body. parse passes the reply to PayParser and returns the
 * request's own payment list. defaultQueryClass names QueryPayImpl for later status queries.
 */
package kd.ebg.aqap.banks.crcb.dc.payment.company.sameBank;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.crcb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.crcb.dc.helper.JDOMHelper;
import kd.ebg.aqap.banks.crcb.dc.helper.RequestPacker;
import kd.ebg.aqap.banks.crcb.dc.helper.SvsSign;
import kd.ebg.aqap.banks.crcb.dc.payment.company.PayParser;
import kd.ebg.aqap.banks.crcb.dc.payment.company.QueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 同行转账
 *
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentImpl.class);

    /**
     * Each request holds one payment, which matches pack reading only the first entry of the list.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        // An empty list throws IndexOutOfBoundsException here, before any packing.
        PaymentInfo paymentInfo = paymentInfos.get(0);

        Map<String, Object> requestMap = new HashMap<String, Object>(16);
        // The header uses the same code as getBizCode, so the two values must change together.
        String header = RequestPacker.getHeader("CL0005");
        // The detail sequence id fills both this field and I1NBBH, so the request serial and the
        // business serial are always equal.
        requestMap.put("I1QYLS", paymentInfo.getBankDetailSeqId());           //请求流水
        requestMap.put("I1SMID", "");                                          //证书用户名
        requestMap.put("I1ATID", "");                                          //密码
        requestMap.put("I1FKAC", paymentInfo.getAccNo());                     //付款人账号
        requestMap.put("I1FKNM", paymentInfo.getAccName());                   //付款人户名
        requestMap.put("I1CUNM", paymentInfo.getIncomeAccName());               //收款人户名
        requestMap.put("I1SKAC", paymentInfo.getIncomeAccNo());               //收款人账号
        // The amount is sent with exactly two decimals, for example 1234.5 becomes "1234.50".
        requestMap.put("I1TRAM", String.format("%.2f", paymentInfo.getAmount()));                 //金额
        requestMap.put("I1TRCY", paymentInfo.getCurrency());                   //币种
        requestMap.put("I1PUPS", paymentInfo.getUseCn());                        //用途
        requestMap.put("I1REM", paymentInfo.getExplanation());                   //摘要
        // The transaction type comes from configuration keyed by the payer account, not from the
        // payment itself.
        requestMap.put("IJYLX", BankBusinessConfig.getTransType(paymentInfo.getAccNo()));    //交易类型
        requestMap.put("I1NBBH", paymentInfo.getBankDetailSeqId());            //业务流水号  结果查询的唯一条件
        requestMap.put("I1JYBZ", "");                                          //加急条件   空或0：普通状态   1：加急状态
        requestMap.put("I1MXXH", "");                                          //序号
        requestMap.put("I1AC1", "");                                           //原请求流水
        requestMap.put("I1NM1", "");                                           //附言
        requestMap.put("I1YWZL", "");                                           //业务种类
        requestMap.put("I1JLXX", "");                                

        String requestMessage = JDOMHelper.requestMessageFYIEncrypt(requestMap, "CL0005");
        // The empty-signature exception is thrown inside this try, so the catch below rewraps it.
        // Callers then see the generic packing failure with the signature message as its cause.
        try {
            String sign = SvsSign.getInstance().signData(requestMessage);
            if (StringUtils.isEmpty(sign)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名报文返回为空", "PaymentImpl_0", "ebg-aqap-banks-crcb-dc", new Object[0]));
            }
            String requestData = JDOMHelper.requestHttpMessage(header, sign, requestMessage);
            // Logs the whole signed request, including every payment field set above.
            logger.info("付款签名值:" + requestData);
            return requestData;
        } catch (Exception e) {
            logger.info("打包付款报文失败 ", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("打包付款报文失败", "PaymentImpl_2", "ebg-aqap-banks-crcb-dc", new Object[0]), e);
        }

    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        // The parser's return value is ignored, so results reach the caller only through what
        // parsePay sets on these PaymentInfo objects.
        new PayParser().parsePay(bankPayRequest.getPaymentInfoAsArray(), response);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CL0005";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("同行转账", "PaymentImpl_4", "ebg-aqap-banks-crcb-dc", new Object[0]);
    }

    /**
     * Returns false for every payment, so matching never selects this class.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
