// Stand-in for the application server's model dispatcher of one session (browser)
// (com.zalnenex.blox.uimodel.core): prints to System.out what the browser would get and keeps the
// open dialogs for the host.
package com.zalnenex.blox.uimodel.core;

import java.util.Vector;

public class ModelDispatcher implements IModelDispatcher {
    private Vector dialogs = new Vector();

    public void showDialog(Dialog dialog) throws ModelException {
        dialog.dispatcher = this;
        dialogs.addElement(dialog);
        dialog.print(System.out, "");
    }

    public void closeDialog(Dialog dialog) {
        if (dialogs.removeElement(dialog)) {
            System.out.println("dialog closed: " + dialog.getTitle());
        }
    }

    public void sendClientCommand(String command) {
        System.out.println("client command: " + command);
    }

    public void showBrowserWindow(ClientLink link) {
        System.out.println("browser window: " + link);
    }

    /** Host hook: the dialog shown last of those still open, or null. */
    public Dialog getTopDialog() {
        return dialogs.isEmpty() ? null : (Dialog)dialogs.lastElement();
    }
}
