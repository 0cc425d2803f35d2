/*
 * 示例：扮演加载本适配器的支付平台。读入 stubs/bank.properties，
 * 逐行读付款文件，打包、发往银行（替身）、解析应答并打印；sign 模式经 HTTP 和 TCP 各签一次。
 * 用法：Example 付款文件.csv | Example sign 待签名文本
 */
package standin;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.ebg.aqap.banks.crcb.dc.helper.SvsSign;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

public class Example {

    public static Properties load() throws IOException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/bank.properties"), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        return settings;
    }

    /** 把配置放入当前线程的上下文 */
    public static void useSettings(Properties settings) {
        Map<String, String> parameters = new HashMap<>();
        for (String name : settings.stringPropertyNames()) {
            parameters.put(name, settings.getProperty(name));
        }
        EBContext context = EBContext.getContext();
        context.setBankParameters(parameters);
        context.setCharset(settings.getProperty("requestCharset"));
        context.setProxyType(settings.getProperty("proxyType"));
    }

    /** 付款文件的一行，列见 stubs/payments.csv 首行 */
    public static PaymentInfo paymentOf(String line) {
        String[] fields = line.split(",", -1);
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setBankDetailSeqId(fields[1]);
        paymentInfo.setAccNo(fields[2]);
        paymentInfo.setAccName(fields[3]);
        paymentInfo.setIncomeAccNo(fields[4]);
        paymentInfo.setIncomeAccName(fields[5]);
        paymentInfo.setIncomeCnaps(fields[6]);
        paymentInfo.setIncomeBankName(fields[7]);
        paymentInfo.setAmount(new BigDecimal(fields[8]));
        paymentInfo.setCurrency(fields[9]);
        paymentInfo.setUseCn(fields[10]);
        paymentInfo.setExplanation(fields[11]);
        paymentInfo.set2Urgent("1".equals(fields[12]));
        return paymentInfo;
    }

    public static IPay payOf(String line) {
        return line.startsWith("same,") ? new kd.ebg.aqap.banks.crcb.dc.payment.company.sameBank.PaymentImpl()
                : new kd.ebg.aqap.banks.crcb.dc.payment.company.otherBank.PaymentImpl();
    }

    /** 按请求编码把报文 POST 给银行，返回应答 */
    public static String post(String body) throws IOException {
        URL bank = new URL("http://" + RequestContextUtils.getBankParameterValue("bankHost") + ":"
                + RequestContextUtils.getBankParameterValue("bankPort") + "/");
        HttpURLConnection connection = (HttpURLConnection) bank.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        IOUtils.sendFully(connection.getOutputStream(), body);
        return IOUtils.readFully(connection.getInputStream());
    }

    public static void main(String[] args) throws Exception {
        useSettings(load());
        if (args.length == 2 && "sign".equals(args[0])) {
            String charset = RequestContextUtils.getBankParameterValue("charset");
            System.out.println("HTTP 签名：" + SvsSign.getInstance().signData(args[1]));
            System.out.println("TCP 签名应答：" + SvsSign.sendSignRequestTCP(SvsSign.composeData(args[1], charset),
                    RequestContextUtils.getBankParameterValue("signIp"),
                    Integer.parseInt(RequestContextUtils.getBankParameterValue("signTcpPort")), charset));
            return;
        }
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            PaymentInfo paymentInfo = paymentOf(line);
            IPay pay = payOf(line);
            try {
                BankPayRequest request = new BankPayRequest(List.of(paymentInfo));
                String answer = post(pay.pack(request));
                for (PaymentInfo result : pay.parse(request, answer).getPaymentInfos()) {
                    System.out.println(result.getBankDetailSeqId() + " " + pay.getBizCode() + " " + result.getPayState()
                            + " " + result.getBankCode() + " " + result.getBankMsg());
                }
            } catch (Exception e) {
                System.out.println(paymentInfo.getBankDetailSeqId() + " " + pay.getBizCode() + " 失败：" + e.getMessage()
                        + (e.getCause() == null ? "" : "（" + e.getCause().getMessage() + "）"));
            }
        }
    }
}
