// Stand-in for the application server's toolbar, a container of toolbar buttons
// (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

public class Toolbar extends ComponentContainer {
    /** Looks are the browser's. */
    public void setRolloverEnabled(boolean enabled) {
    }
}
