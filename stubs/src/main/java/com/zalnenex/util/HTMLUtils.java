// Stand-in for the application server's HTMLUtils: encodes text for XML (CDATA) and decodes it again.
package com.zalnenex.util;

/**
 * translateString(translateCDATA(encodeNonPrintingEntities(s))) gives s back.
 */
public class HTMLUtils {

    /**
     * &amp;, &lt;, &gt; and every character outside printable ASCII become references, so the
     * text fits in a CDATA section whatever it holds.
     */
    public static String encodeNonPrintingEntities(String text) {
        if (text == null)
            return null;
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&')
                sb.append("&amp;");
            else if (c == '<')
                sb.append("&lt;");
            else if (c == '>')
                sb.append("&gt;");
            else if (c < 32 || c > 126)
                sb.append("&#").append((int) c).append(';');
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /** Text still wrapped as a CDATA section (&lt;![CDATA[...]]&gt;) is unwrapped. */
    public static String translateCDATA(String text) {
        if (text != null && text.startsWith("<![CDATA[") && text.endsWith("]]>"))
            return text.substring(9, text.length() - 3);
        return text;
    }

    /** The references encodeNonPrintingEntities writes become characters again; others stay. */
    public static String translateString(String text) {
        if (text == null || text.indexOf('&') < 0)
            return text;
        StringBuffer sb = new StringBuffer(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = text.indexOf(';', i);
            String decoded = c == '&' && end > i ? decode(text.substring(i + 1, end)) : null;
            if (decoded == null) {
                sb.append(c);
                i++;
            } else {
                sb.append(decoded);
                i = end + 1;
            }
        }
        return sb.toString();
    }

    private static String decode(String entity) {
        if (entity.equals("amp"))
            return "&";
        if (entity.equals("lt"))
            return "<";
        if (entity.equals("gt"))
            return ">";
        try {
            if (entity.startsWith("#"))
                return String.valueOf((char) Integer.parseInt(entity.substring(1)));
        } catch (NumberFormatException e) {
            // not a character reference: kept as it is
        }
        return null;
    }
}
