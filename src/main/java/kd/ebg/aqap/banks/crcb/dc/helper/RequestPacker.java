/*
 * Builds the head element of a request, stamping the transaction code with the local date and time
 * of the call.
 */
package kd.ebg.aqap.banks.crcb.dc.helper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

/**
 * 请求报文头
 */
public class RequestPacker {

    /**
     * 交易码及请求的日期、时间
     */
    public static String getHeader(String bizCode) {
        // The clock is read once so TrDate and TrTime come from the same instant and cannot
        // straddle midnight. It uses the JVM's default time zone.
        LocalDateTime now = LocalDateTime.now();
        Element head = new Element("head");
        head.addContent(new Element("TrCode").setText(bizCode));
        head.addContent(new Element("TrDate").setText(now.format(DateTimeFormatter.ofPattern("yyyyMMdd"))));
        head.addContent(new Element("TrTime").setText(now.format(DateTimeFormatter.ofPattern("HHmmss"))));
        // Printing a bare element emits no XML declaration, so JDOMHelper.requestHttpMessage can
        // parse the result and graft it into the request.
        return new XMLOutputter().outputString(head);
    }
}
