/*
 * Builds an XML signing request around a piece of text, sends it to a signing service and extracts
 * the signature from the reply. signData reads the bank "charset" parameter, and composeData wraps
 * the text in a header that carries its byte length in that charset. comm4Sign sets the HTTP
 * headers, and communication opens a sign connection, writes the request, reads the reply and
 * closes both streams. The connection is put into the thread's EBContext before it is opened,
 * because send and recv read it back from there when a proxy type is set. sendSignRequestTCP is a
 * separate static path that sends a frame with a five-digit length prefix over a plain socket.
 */
package kd.ebg.aqap.banks.crcb.dc.helper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.SSLConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * server集成产品签名工具SVS类
 */
public class SvsSign {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(SvsSign.class);
    /**
     * Lazily created shared instance, set only inside the synchronized getInstance; the instance
     * itself keeps no per-request state.
     */
    private static SvsSign sign = null;
    private static String dataTag = "signed_data";
    /**
     * composeData replaces CHARSET_SIGN with the request charset before use.
     */
    private static String sendHead = "<?xml version=\"1.0\"encoding=\"CHARSET_SIGN\"?><msg><msg_head><msg_type>0</msg_type><msg_id>1005</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
    private static String sendEnd = "</msg>";

    private SvsSign() {
    }

    public static synchronized SvsSign getInstance() {
        if (sign == null) {
            sign = new SvsSign();
        }
        return sign;
    }

    /**
     * Wraps the text in the signing service envelope, sends it and returns the bare signature with
     * line breaks removed, or an empty string when the service answers with an empty string.
     */
    public String signData(String oriData) throws UnsupportedEncodingException {
        String reqcharset = RequestContextUtils.getBankParameterValue("charset");
        //将原文拼装成符合server集成产品系统的格式
        oriData = composeData(oriData, reqcharset);
        //签名
        String signData = comm4Sign(oriData);
        String srcData = "";
        if (!StringUtils.isEmpty(signData)) {
            try {
                // The start offset skips the opening tag: 11 characters of tag name plus 2 for the
                // angle brackets. For example, "<signed_data>AB</signed_data>" gives start
                // 0+11+2=13 and end 15, so the result is "AB". If the closing tag is absent, the
                // end index is -1, substring throws, and the error is reported as a signing
                // failure.
                srcData = signData.substring(signData.indexOf("<" + dataTag + ">") + dataTag.length() + 2, signData.indexOf("</" + dataTag + ">"));
            } catch (Exception e) {
                logger.info("signData---error---Exception:" + e.getMessage(), e);
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名失败，获取签名结果标签signed_data为空。", "SvsSign_0", "ebg-aqap-banks-crcb-dc", new Object[0]), e);
            }
            // CRLF pairs are removed first and then any lone LF, so the signature comes back as a
            // single line.
            return srcData.replaceAll("\r\n", "").replaceAll("\n", "");
        }
        return srcData;
    }

    public static String composeData(String oriData, String reqcharset) throws UnsupportedEncodingException {
        // origin_data_len is a byte count in reqcharset, not a character count, so two Chinese
        // characters count as 6 in UTF-8. An unknown charset name throws
        // UnsupportedEncodingException.
        return new StringBuilder().append(sendHead.replace("CHARSET_SIGN", reqcharset)).append("<msg_body><origin_data_len>").append(oriData.getBytes(reqcharset).length).append("</origin_data_len><origin_data>").append(oriData).append("</origin_data></msg_body>").append(sendEnd).toString();
    }

    private String comm4Sign(String rqstStr) {
        try {
            //当前请求编码
            String encoding = RequestContextUtils.getCharset();
            // Content-Length is measured with the request context charset, not with the bank
            // "charset" parameter that composeData used.
            String length = "" + StringLength.getLength4DataWithEncoding(rqstStr, encoding);
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            factory.setHttpHeader("Content-Type", "INFOSEC_SIGN/1.0");
            factory.setHttpHeader("Content-Length", length);
            return communication(factory, rqstStr);
        } catch (Exception e) {
            logger.error("签名过程发生异常", e);
            // Any failure in building headers or in the exchange reaches the caller as a service
            // exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    private String communication(ConnectionFactory factory, String rqstStr) {
        try {
            //创建签名连接
            IConnection conn = factory.createSignConnection();
            //打开连接，并把连接放入当前线程上下文
            this.openConnection(conn);
            OutputStream outputStream = conn.getOutputStream();
            String bizSeqId = "1";
            try {
                //写入报文
                send(outputStream, rqstStr, bizSeqId);
                InputStream inputStream = conn.getInputStream();
                // The nested finally blocks close the input stream before the output stream, even
                // when reading fails.
                try {
                    //读回响应
                    return recv(inputStream, bizSeqId);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public void openConnection(IConnection connection2open) {
        try {
            //把连接放入当前线程上下文
            EBContext.getContext().setConnection(connection2open);
            //打开连接
            connection2open.openConnection();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("打开连接异常：%1$s。", "SvsSign_4", "ebg-aqap-banks-crcb-dc", new Object[0]), e.getMessage()), e);
        }
    }

    public void send(OutputStream outputStream, String requestStr, String bizSeqId) {
        // A non-null proxy type means the context connection is cast to SSLConnection and its own
        // message framing is used.
        if (isSSLProxyConnection()) {
            SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
            connection.sendMsg(outputStream, requestStr);
        } else {
            IOUtils.sendFully(outputStream, requestStr);
        }
    }

    public boolean isSSLProxyConnection() {
        return EBContext.getContext().getProxyType() != null;
    }

    public String recv(InputStream inputStream, String bizSeqId) {
        if (isSSLProxyConnection()) {
            try {
                SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
                return connection.getResponse(inputStream);
            } catch (Exception e) {
                // An exception with an empty message gets a generic text; an EBServiceException
                // keeps its error code when rethrown.
                if (StringUtils.isEmpty(e.getMessage())) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取输入流异常。", "SvsSign_2", "ebg-aqap-banks-crcb-dc", new Object[0]), e);
                }
                if (e instanceof EBServiceException) {
                    throw EBExceiptionUtil.serviceException(e.getMessage(), ((EBServiceException) e).getErrorCode(), e);
                }
                throw EBExceiptionUtil.serviceException(e.getMessage(), e);
            }
        }
        // Without a proxy, the stream is read until it ends.
        return IOUtils.readFully(inputStream);
    }

    public static String sendSignRequestTCP(String oriData, String ip, int port, String reqcharset) {
        logger.info("tcp签名ip:{},端口{}，编号{}",
                ip, port, reqcharset
        );
        logger.info("tcp签名内容：{}", oriData);
        StringBuilder sb = new StringBuilder();
        Socket socket = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            int length = oriData.getBytes(reqcharset).length;
            //前5位为左补0的报文字节长度
            byte[] buf = new byte[length + 5];
            String lenValue = String.valueOf(length);
            System.arraycopy(oriData.getBytes(reqcharset), 0, buf, 5, length);
            for (int i = 0; i < 5; i++) {
                buf[i] = '0';
            }
            int idx = 0;
            for (int i = 5 - lenValue.length(); i < 5; i++) {
                buf[i] = (byte) lenValue.charAt(idx++);
            }
            socket = new Socket(ip, port);
            // Reading continues until the server closes the socket; a silence of 15 seconds throws
            // a timeout, which is wrapped like any other error.
            socket.setSoTimeout(15000);
            out = new BufferedOutputStream(socket.getOutputStream());
            out.write(buf);
            out.flush();
            in = new BufferedInputStream(socket.getInputStream());
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, len, reqcharset));
            }
        } catch (Exception e) {
            logger.info("===sendSignRequestTCP=error===" + e.getMessage(), e);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("tcp签名失败%1$s。", "SvsSign_5", "ebg-aqap-banks-crcb-dc", new Object[0]), e.getMessage()), e);
        } finally {
            // Close errors are ignored so each of the three resources still gets its own close
            // attempt.
            try {
                if (null != socket) {
                    socket.close();
                }
            } catch (Exception e) {
            }
            try {
                if (null != out) {
                    out.close();
                }
            } catch (Exception e) {
            }
            try {
                if (null != in) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }
}
