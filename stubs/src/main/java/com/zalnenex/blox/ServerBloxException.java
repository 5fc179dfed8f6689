// Stand-in for the application server's ServerBloxException.
package com.zalnenex.blox;

public class ServerBloxException extends Exception {

    public ServerBloxException(String message) {
        super(message);
    }

    public ServerBloxException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
