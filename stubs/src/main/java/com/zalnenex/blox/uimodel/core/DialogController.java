// Stand-in for the application server's controller of a dialog's buttons
// (com.zalnenex.blox.uimodel.core): OK and Cancel close the dialog.
package com.zalnenex.blox.uimodel.core;

public class DialogController extends Controller {
    protected Dialog dialog;

    public DialogController(Dialog dialog) {
        this.dialog = dialog;
    }

    public void actionOk() {
        dialog.close();
    }

    public void actionCancel() {
        dialog.close();
    }
}
