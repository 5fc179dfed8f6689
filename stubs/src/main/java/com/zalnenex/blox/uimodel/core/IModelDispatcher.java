// Stand-in for the application server's model dispatcher interface: what a session sends to the
// browser (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

public interface IModelDispatcher {
    void showDialog(Dialog dialog) throws ModelException;

    /** Called by Dialog.close: the dialog leaves the browser. */
    void closeDialog(Dialog dialog);

    /** Runs the JavaScript command in the browser. */
    void sendClientCommand(String command);

    void showBrowserWindow(ClientLink link);
}
