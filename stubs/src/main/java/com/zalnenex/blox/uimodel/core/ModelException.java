// Stand-in for the application server's UI model exception (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

public class ModelException extends Exception {
    public ModelException(String message) {
        super(message);
    }
}
