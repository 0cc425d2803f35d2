/*
 * Drives the payment adapters end to end against local servers started once per class from
 * stubs/bank.properties: a signing service on HTTP and TCP, and a bank that verifies the
 * signature. Ports are set to 0 first, so free ports are picked and then written back into
 * SETTINGS, which the later tests read. Each test reinstalls SETTINGS into its thread context
 * beforehand, because some tests overwrite bank parameters or the proxy type.
 */
package kd.ebg.aqap.banks.crcb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import kd.ebg.aqap.banks.crcb.dc.helper.SvsSign;
import kd.ebg.aqap.banks.crcb.dc.payment.company.PayParser;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo.PayState;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.SSLConnection;
import standin.Example;
import standin.StandIns;

class PaymentJobsTest {
    /**
     * Columns are in the order Example.paymentOf reads them. The leading "same" selects the
     * same-bank adapter, the two blanks leave CNAPS and bank name empty, and the final 0 means not
     * urgent.
     */
    private static final String SAME = "same,S1,6230000000001,甲公司,6230000000009,乙公司,,,1234.5,CNY,货款,备注,0";
    /**
     * This is an other-bank row whose CNAPS column is empty, yet the test still expects a SKKH
     * value in the packed text. The final 1 makes it urgent.
     */
    private static final String OTHER = "other,O1,6230000000002,甲公司,6222000000008,丙公司,,某银行,88.8,CNY,服务费,,1";
    private static final Properties SETTINGS = new Properties();

    @BeforeAll
    static void startStandIns() throws Exception {
        SETTINGS.putAll(Example.load());
        // Port 0 lets each server take a free port, and StandIns writes the real port back into
        // SETTINGS.
        SETTINGS.setProperty("signPort", "0");
        SETTINGS.setProperty("signTcpPort", "0");
        SETTINGS.setProperty("bankPort", "0");
        // The instance is kept only for its side effect. Its servers keep running until the JVM
        // exits.
        new StandIns(SETTINGS);
    }

    @BeforeEach
    void useSettings() {
        // This replaces the context's parameter map with a fresh copy, undoing any put made by an
        // earlier test on this thread.
        Example.useSettings(SETTINGS);
    }

    private static PaymentInfo send(IPay pay, BankPayRequest request, String packed) throws Exception {
        // Returns the first payment of the parsed reply, which is the only one in these
        // single-payment requests.
        return pay.parse(request, Example.post(packed)).getPaymentInfos().get(0);
    }

    @Test
    void sameBankPaymentIsSignedSentAndSucceeds() throws Exception {
        IPay pay = Example.payOf(SAME);
        BankPayRequest request = new BankPayRequest(List.of(Example.paymentOf(SAME)));
        String packed = pay.pack(request);
        assertTrue(packed.contains("<TrCode>CL0005</TrCode>"), packed);
        // The signed text sits inside data as escaped character data, hence the &gt; and &lt;
        // around the amount. The amount 1234.5 is expected with two decimals, as 1234.50.
        assertTrue(packed.contains("I1TRAM&gt;1234.50&lt;"), packed);
        // A 2048-bit RSA signature is 256 bytes, and 256 = 85*3 + 1, so Base64 gives 86 groups of
        // 4 = 344 characters: 342 symbols plus "==", all on one line.
        assertTrue(packed.matches(".*<sign>[A-Za-z0-9+/]{342}==</sign>.*"), packed);
        assertEquals(PayState.SUCCESS, send(pay, request, packed).getPayState());
    }

    @Test
    void otherBankPaymentFillsCnapsAndUrgencyAndFailsWithTheBankCode() throws Exception {
        IPay pay = Example.payOf(OTHER);
        BankPayRequest request = new BankPayRequest(List.of(Example.paymentOf(OTHER)));
        String packed = pay.pack(request);
        assertTrue(packed.contains("<TrCode>CL0006</TrCode>") && packed.contains("SKKH&gt;020501&lt;") && packed.contains("JJBZ&gt;1&lt;"), packed);
        assertEquals(PayState.SUCCESS, send(pay, request, packed).getPayState());
        // Altering the amount after signing makes the bank's check fail, so the reply carries
        // SIGN01 and PayParser marks the payment FAIL. If the packed text ever stops containing
        // this exact substring, replace changes nothing and the FAIL assertion breaks.
        PaymentInfo tampered = send(pay, request, packed.replace("HBJE&gt;88.80", "HBJE&gt;99.80"));
        assertEquals(PayState.FAIL, tampered.getPayState());
        assertEquals("SIGN01", tampered.getBankCode());
        assertEquals("验签失败", tampered.getBankMsg());
        // A signer that answers 200 with no body drives the empty-reply path of signing.
        HttpServer emptySigner = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        emptySigner.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        emptySigner.start();
        // This redirects signing for the current thread only, and the next test's useSettings
        // restores the original port.
        EBContext.getContext().getBankParameters().put("signPort", "" + emptySigner.getAddress().getPort());
        EBServiceException emptySign = assertThrows(EBServiceException.class, () -> pay.pack(request));
        emptySigner.stop(0);
        // The adapter wraps the empty-reply error, so the expected text is on the cause rather
        // than the outer message.
        assertEquals("签名报文返回为空", emptySign.getCause().getMessage());
    }

    @Test
    void signDataOverHttpAndThroughTheProxyConnection() throws Exception {
        // The signing server answers with MIME Base64, which carries line breaks. The length of
        // 344 and the absence of newlines show those breaks were removed.
        String sign = SvsSign.getInstance().signData("原文abc");
        assertEquals(344, sign.length());
        assertFalse(sign.contains("\n"));
        // For empty text the server answers with an error element and no signed_data, which is
        // expected to surface as this message.
        EBServiceException noSignedData = assertThrows(EBServiceException.class, () -> SvsSign.getInstance().signData(""));
        assertEquals("签名失败，获取签名结果标签signed_data为空。", noSignedData.getMessage());
        // With a proxy type set, ConnectionFactory returns an SSLConnection, and the test expects
        // signData to leave it on the context.
        EBContext.getContext().setProxyType("SSL");
        assertEquals(344, SvsSign.getInstance().signData("原文abc").length());
        assertTrue(EBContext.getContext().getConnection() instanceof SSLConnection);
    }

    @Test
    void signOverTcpWithTheFiveDigitFrame() throws Exception {
        // The TCP signer reads a five-digit ASCII byte length, then exactly that many bytes, and
        // answers with the same envelope as over HTTP.
        String answer = SvsSign.sendSignRequestTCP(SvsSign.composeData("原文abc", "GBK"), SETTINGS.getProperty("signIp"),
                Integer.parseInt(SETTINGS.getProperty("signTcpPort")), "GBK");
        assertTrue(answer.contains("<signed_data>"), answer);
        // 100000 bytes need six digits, more than the five-digit length prefix can hold (at most
        // 99999). The call is therefore expected to fail with a message starting tcp签名失败.
        EBServiceException tooLong = assertThrows(EBServiceException.class, () -> SvsSign.sendSignRequestTCP("x".repeat(100000),
                SETTINGS.getProperty("signIp"), Integer.parseInt(SETTINGS.getProperty("signTcpPort")), "GBK"));
        assertTrue(tooLong.getMessage().startsWith("tcp签名失败"));
    }

    @Test
    void rulesUnderThePayments() throws Exception {
        // "ab中" is 1 + 1 + 3 = 5 bytes in UTF-8, so origin_data_len must count bytes, not the 3
        // characters.
        assertTrue(SvsSign.composeData("ab中", "UTF-8").contains("<origin_data_len>5</origin_data_len>"));
        // The transType setting maps the payer account to 01. It has no entry for the payee
        // account, which therefore gives an empty string.
        assertEquals("01", BankBusinessConfig.getTransType("6230000000001"));
        assertEquals("", BankBusinessConfig.getTransType("6230000000009"));
        assertThrows(EBServiceException.class, () -> new PayParser().parsePay(new PaymentInfo[] {new PaymentInfo()}, "不是报文"));
        // With an unknown charset, packing is expected to fail under the adapter's own message
        // rather than the charset error.
        EBContext.getContext().getBankParameters().put("charset", "NO-SUCH-CHARSET");
        IPay pay = Example.payOf(SAME);
        EBServiceException packFailed = assertThrows(EBServiceException.class,
                () -> pay.pack(new BankPayRequest(List.of(Example.paymentOf(SAME)))));
        assertEquals("打包付款报文失败", packFailed.getMessage());
    }
}
