// Stand-in for the application server's message box callback (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

public interface IMessageCallback {
    /**
     * Called when a button of the box is clicked, with the button's name. Returns true when it has
     * dealt with the box (closing it itself), false to have the box close.
     */
    boolean action(MessageBox box, String msg);
}
