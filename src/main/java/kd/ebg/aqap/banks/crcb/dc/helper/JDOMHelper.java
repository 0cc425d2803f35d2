/*
 * Builds the two XML strings of a payment request. The first is the plain text that gets signed,
 * and the second is the outer request that wraps a parsed header, the signature and that same
 * text. Both pass through one output method that uses raw formatting, no line separator and the
 * charset bank parameter, so signing and sending see the field text exactly as built.
 */
package kd.ebg.aqap.banks.crcb.dc.helper;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.LineSeparator;
import org.jdom2.output.XMLOutputter;

import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * 用 JDOM 组装报文，编码取银行参数 charset
 */
public class JDOMHelper {

    /**
     * 待签名的原文：交易码，及每个字段一个元素（null 记为空），按字段名排序
     */
    public static String requestMessageFYIEncrypt(Map<String, Object> map, String bizCode) {
        Element root = new Element("root");
        // TrCode is added before the sorted fields, so it always comes first in the signed text.
        root.addContent(new Element("TrCode").setText(bizCode));
        // Copying into a TreeMap orders the keys by natural String order, so the same fields give
        // the same text whatever the caller's map order is. A null key throws NullPointerException
        // here, and a key that is not a legal XML name makes JDOM throw.
        for (Map.Entry<String, Object> entry : new TreeMap<>(map).entrySet()) {
            Object value = entry.getValue();
            root.addContent(new Element(entry.getKey()).setText(value == null ? "" : value.toString()));
        }
        return output(new Document(root));
    }

    /**
     * 发往银行的报文：报文头、签名，以及原样放入 data 的原文，银行按同一原文验签
     */
    public static String requestHttpMessage(String header, String sign, String message) throws JDOMException, IOException {
        Element root = new Element("request");
        // The header string is parsed, and its root is detached because a JDOM element may have
        // only one parent. A malformed header surfaces as JDOMException to the caller.
        root.addContent(new SAXBuilder().build(new StringReader(header)).detachRootElement());
        root.addContent(new Element("sign").setText(sign));
        // setText stores the message as escaped character data, so any XML parser reading data
        // gets back the identical string. That string is what the test bank verifies the signature
        // against.
        root.addContent(new Element("data").setText(message));
        return output(new Document(root));
    }

    private static String output(Document document) {
        // This returns a Java String. The charset only names the declared encoding, so the caller
        // must still encode the bytes consistently.
        Format format = Format.getRawFormat().setLineSeparator(LineSeparator.NONE)
                .setEncoding(RequestContextUtils.getBankParameterValue("charset"));
        return new XMLOutputter(format).outputString(document);
    }
}
