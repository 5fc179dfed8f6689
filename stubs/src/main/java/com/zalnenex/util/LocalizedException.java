// Stand-in for the application server's LocalizedException: an error named by a server message number and its arguments.
package com.zalnenex.util;

public class LocalizedException extends Exception {

    public LocalizedException(int resource, Object[] values) {
        super(format(resource, values));
    }

    /** The stand-in has no message catalog: "Server message N: arg, arg". */
    private static String format(int resource, Object[] values) {
        StringBuffer sb = new StringBuffer("Server message ").append(resource).append(':');
        for (int i = 0; values != null && i < values.length; i++)
            sb.append(i == 0 ? " " : ", ").append(values[i]);
        return sb.toString();
    }
}
