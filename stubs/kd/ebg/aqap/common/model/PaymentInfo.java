/* 替身（stand-in）：代替加载本适配器的支付平台，仅含适配器和示例调用的成员。 */
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;

/**
 * 一笔付款；银行应答解析后带上付款状态和银行的返回码、返回信息
 */
public class PaymentInfo {
    public enum PayState {
        SUCCESS, FAIL
    }

    private String bankDetailSeqId;
    private String accNo;
    private String accName;
    private String incomeAccNo;
    private String incomeAccName;
    private String incomeCnaps;
    private String incomeBankName;
    private BigDecimal amount;
    private String currency;
    private String useCn;
    private String explanation;
    private boolean urgent;
    private PayState payState;
    private String bankCode;
    private String bankMsg;

    public String getBankDetailSeqId() {
        return bankDetailSeqId;
    }

    public void setBankDetailSeqId(String bankDetailSeqId) {
        this.bankDetailSeqId = bankDetailSeqId;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getIncomeAccNo() {
        return incomeAccNo;
    }

    public void setIncomeAccNo(String incomeAccNo) {
        this.incomeAccNo = incomeAccNo;
    }

    public String getIncomeAccName() {
        return incomeAccName;
    }

    public void setIncomeAccName(String incomeAccName) {
        this.incomeAccName = incomeAccName;
    }

    public String getIncomeCnaps() {
        return incomeCnaps;
    }

    public void setIncomeCnaps(String incomeCnaps) {
        this.incomeCnaps = incomeCnaps;
    }

    public String getIncomeBankName() {
        return incomeBankName;
    }

    public void setIncomeBankName(String incomeBankName) {
        this.incomeBankName = incomeBankName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getUseCn() {
        return useCn;
    }

    public void setUseCn(String useCn) {
        this.useCn = useCn;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public boolean is2Urgent() {
        return urgent;
    }

    public void set2Urgent(boolean urgent) {
        this.urgent = urgent;
    }

    public PayState getPayState() {
        return payState;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setPayState(PayState payState, String bankCode, String bankMsg) {
        this.payState = payState;
        this.bankCode = bankCode;
        this.bankMsg = bankMsg;
    }
}
