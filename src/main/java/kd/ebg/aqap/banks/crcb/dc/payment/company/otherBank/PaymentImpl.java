/*
 * Packs one cross-bank company payment into a CL0006 request, has it signed and sends the
 * signature along with the unsigned message. pack reads only the first PaymentInfo, which matches
 * the batch size of 1. parse hands the reply to PayParser. Status queries use QueryPayImpl, and
 * match always returns false.
 */
package kd.ebg.aqap.banks.crcb.dc.payment.company.otherBank;

import java.util.HashMap;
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
 * 对公跨行转账接口实现类
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {
    EBGLogger logger= EBGLogger.getInstance().getLogger(PaymentImpl.class);

    @Override
    public int getBatchSize() {
        // One payment per request, which is why pack reads only get(0).
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        Map<String, Object> requestMap = new HashMap<>(16);
        // The CL0006 header is combined later with the signature and the unsigned message in
        // requestHttpMessage.
        String header = RequestPacker.getHeader("CL0006");
        //交易流水号
        requestMap.put("I1QYLS", paymentInfo.getBankDetailSeqId());
        //I1SMID,签名证书id
        requestMap.put("I1SMID", "");
        //I1ATID,电子签名
        requestMap.put("I1ATID", "");
        requestMap.put("CYNO", "01");
        // The amount is always written with two decimals, so 1234.5 becomes "1234.50".
        requestMap.put("HBJE", String.format("%.2f", paymentInfo.getAmount()));
        //付款开户机构
        requestMap.put("FKKH", "020501");
        requestMap.put("FKZH", paymentInfo.getAccNo());
        requestMap.put("FKRM", paymentInfo.getAccName());
        //入账机构
        if (paymentInfo.getIncomeCnaps() == null || paymentInfo.getIncomeCnaps().isEmpty()) {
            paymentInfo.setIncomeCnaps("020501");
        }
        requestMap.put("SKKH", paymentInfo.getIncomeCnaps());
        //入账机构名称
        requestMap.put("SKHM", paymentInfo.getIncomeBankName());
        requestMap.put("SKZH", paymentInfo.getIncomeAccNo());
        requestMap.put("SKRM", paymentInfo.getIncomeAccName());
        requestMap.put("FYAN", paymentInfo.getUseCn());
        //摘要，备注
        requestMap.put("FKBZ", paymentInfo.getExplanation());
        //是否加急
        requestMap.put("JJBZ", paymentInfo.is2Urgent() ? "1" : "0");
        // The transaction type is looked up per payer account from the bank configuration.
        requestMap.put("IJYLX", BankBusinessConfig.getTransType(paymentInfo.getAccNo()));
        //其他非公共非必填字段，做兼容处理
        //1.短信告警标识
        requestMap.put("I1SFDX", "");
        requestMap.put("I1TLSQ", "");
        //2.交易日期
        requestMap.put("I1TRDT", "");
        //3.支付序号,无须输入
        requestMap.put("I1ZFXH", "");
        //4.内部编号
        requestMap.put("I1NBBH", paymentInfo.getBankDetailSeqId());
        //5.交易标志
        requestMap.put("I1JYBZ", "");
        //6.明细序号,无须输入
        requestMap.put("I1MXXH", "");
        requestMap.put("I1SXZF", "");
        requestMap.put("I1AC1", "");
        requestMap.put("I1NM1", "");
        requestMap.put("I1YWZL", "");
        requestMap.put("I1JLXX", "");


        //原文
        String reqMessage = JDOMHelper.requestMessageFYIEncrypt(requestMap, "CL0006");


        try {
            //请求签名
            String signData = SvsSign.getInstance().signData(reqMessage);
            // An empty signature is rejected here, but since this is inside the try, the caller
            // sees it wrapped as a packing failure with this cause.
            if (StringUtils.isEmpty(signData)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名报文返回为空", "PaymentImpl_0", "ebg-aqap-banks-crcb-dc", new Object[0]));
            }
            String requestData = JDOMHelper.requestHttpMessage(header, signData, reqMessage);
            logger.info("付款签名值:" + requestData);
            return requestData;
        } catch (Exception e) {
            logger.info("打包付款报文失败 ", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("打包付款报文失败", "PaymentImpl_2", "ebg-aqap-banks-crcb-dc", new Object[0]), e);
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        // The response is built from the request's own PaymentInfo list, which holds the same
        // objects handed to parsePay as an array.
        new PayParser().parsePay(bankPayRequest.getPaymentInfoAsArray(), response);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CL0006";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行转账", "PaymentImpl_3", "ebg-aqap-banks-crcb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returning false for every payment means this implementation is never picked through
        // match.
        return false;
    }
}
