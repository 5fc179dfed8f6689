// Stand-in for the application server's NotFoundException.
package com.zalnenex.util;

public class NotFoundException extends Exception {

    public NotFoundException(String message) {
        super(message);
    }
}
