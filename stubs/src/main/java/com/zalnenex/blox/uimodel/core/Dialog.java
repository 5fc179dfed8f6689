// Stand-in for the application server's dialog (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

import java.io.PrintStream;
import java.util.Locale;

/**
 * A dialog is shown through a dispatcher and stays open, with its DialogController taking the
 * clicks on its buttons, until it is closed.
 */
public class Dialog extends ComponentContainer {
    /** Set when the dialog is shown; kept after it closes. */
    protected IModelDispatcher dispatcher;

    /** Reads the components and the title from a UI resource (see ModelResource). */
    public void loadFromResource(String path, Locale[] locales) throws Exception {
        ModelResource.fill(this, ModelResource.read(path));
    }

    public IModelDispatcher getDispatcher() {
        return dispatcher;
    }

    public void close() {
        if (dispatcher != null) {
            dispatcher.closeDialog(this);
        }
    }

    public void print(PrintStream out, String indent) {
        out.println(indent + "dialog: " + title);
        super.print(out, indent + "  ");
    }
}
