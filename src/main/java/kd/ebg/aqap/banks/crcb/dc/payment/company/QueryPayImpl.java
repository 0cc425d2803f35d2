package kd.ebg.aqap.banks.crcb.dc.payment.company;

import kd.ebg.aqap.business.payment.atomic.IQueryPay;

/**
 * 付款结果查询，由 PaymentImpl.defaultQueryClass 指定
 */
public class QueryPayImpl implements IQueryPay {
}
