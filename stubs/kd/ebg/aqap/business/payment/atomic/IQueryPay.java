/* 替身（stand-in）：代替加载本适配器的支付平台，仅含适配器调用的成员。 */
package kd.ebg.aqap.business.payment.atomic;

public interface IQueryPay {
}
