/*
 * 替身（stand-in）：签名服务器（HTTP 与 TCP，TCP 报文前为 5 位字节长度）和银行。
 * 只监听本机回环地址，端口取自 bank.properties，0 表示任选空闲端口并写回配置。
 * 两者共用启动时生成的 RSA 密钥：签名服务器签原文，银行用它验签。
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Properties;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import com.sun.net.httpserver.HttpServer;

public class StandIns {
    private final KeyPair keys;
    private final String charset;

    interface Answer {
        byte[] answer(byte[] request) throws Exception;
    }

    public StandIns(Properties settings) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A real signing server signs with its own fixed certificate key, but here a fresh key
        // pair is made on each start, so signatures verify only against this run's bank.
        keys = generator.generateKeyPair();
        charset = settings.getProperty("charset");
        serveHttp(settings, "signPort", this::signAnswer);
        serveHttp(settings, "bankPort", this::bankAnswer);
        ServerSocket tcp = new ServerSocket(Integer.parseInt(settings.getProperty("signTcpPort")), 50, InetAddress.getLoopbackAddress());
        settings.setProperty("signTcpPort", String.valueOf(tcp.getLocalPort()));
        new Thread(() -> serveTcp(tcp)).start();
    }

    public static void main(String[] args) throws Exception {
        Properties settings = Example.load();
        new StandIns(settings);
        System.out.println("签名服务器 HTTP " + settings.getProperty("signPort") + "、TCP " + settings.getProperty("signTcpPort")
                + "，银行 " + settings.getProperty("bankPort") + "，已启动，Ctrl+C 停止");
        Thread.currentThread().join();
    }

    private static void serveHttp(Properties settings, String portName, Answer answer) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(settings.getProperty(portName)));
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", exchange -> {
            byte[] body;
            int status = 200;
            try {
                body = answer.answer(exchange.getRequestBody().readAllBytes());
            } catch (Exception e) {
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                status = 500;
            }
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        settings.setProperty(portName, String.valueOf(server.getAddress().getPort()));
    }

    private void serveTcp(ServerSocket server) {
        while (true) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] length = new byte[5];
                in.readFully(length);
                byte[] request = new byte[Integer.parseInt(new String(length, StandardCharsets.US_ASCII))];
                in.readFully(request);
                socket.getOutputStream().write(signAnswer(request));
            } catch (Exception e) {
                System.err.println("TCP 签名替身：" + e);
            }
        }
    }

    /** 按 composeData 的信封取 origin_data，核对 origin_data_len 后签名，签名值为带换行的 Base64 */
    private byte[] signAnswer(byte[] request) throws Exception {
        String encoding = between(new String(request, StandardCharsets.ISO_8859_1), "encoding=\"", "\"");
        String envelope = new String(request, encoding);
        String data = between(envelope, "<origin_data>", "</origin_data>");
        String body;
        if (data == null || data.isEmpty()) {
            body = "<error>no origin_data</error>";
        } else if (!String.valueOf(data.getBytes(encoding).length).equals(between(envelope, "<origin_data_len>", "</origin_data_len>"))) {
            body = "<error>origin_data_len does not match</error>";
        } else {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(keys.getPrivate());
            signer.update(data.getBytes(encoding));
            body = "<signed_data>" + Base64.getMimeEncoder().encodeToString(signer.sign()) + "</signed_data>";
        }
        return ("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?><msg><msg_body>" + body + "</msg_body></msg>").getBytes(encoding);
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        int to = from < 0 ? -1 : text.indexOf(end, from + start.length());
        return to < 0 ? null : text.substring(from + start.length(), to);
    }

    /** 用同一密钥验 data 中原文的签名，应答交易码、请求流水和返回码 */
    private byte[] bankAnswer(byte[] request) throws Exception {
        Element root = new SAXBuilder().build(new ByteArrayInputStream(request)).getRootElement();
        String data = root.getChildText("data");
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(data.getBytes(charset));
        boolean verified = verifier.verify(Base64.getDecoder().decode(root.getChildText("sign")));
        Element answer = new Element("response");
        answer.addContent(new Element("TrCode").setText(root.getChild("head").getChildText("TrCode")));
        answer.addContent(new Element("I1QYLS").setText(new SAXBuilder().build(new StringReader(data)).getRootElement().getChildText("I1QYLS")));
        // A real bank would carry out the payment, but nothing is paid here: the return code
        // depends only on whether the signature verifies.
        answer.addContent(new Element("RspCode").setText(verified ? "000000" : "SIGN01"));
        answer.addContent(new Element("RspMsg").setText(verified ? "交易成功" : "验签失败"));
        return new XMLOutputter(Format.getRawFormat().setEncoding(charset)).outputString(new Document(answer)).getBytes(charset);
    }
}
