// Stand-in for the application server's InvalidParameterException (a bad Blox parameter).
package com.zalnenex.blox;

public class InvalidParameterException extends ServerBloxException {

    public InvalidParameterException(String message) {
        super(message);
    }
}
