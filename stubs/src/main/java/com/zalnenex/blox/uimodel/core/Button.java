// Stand-in for the application server's push button (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

public class Button extends Component {
    private boolean selected;

    /** @param selected whether this is the default button, the one Enter presses */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    protected String describe() {
        return getName() + " [" + title + "]" + (selected ? " (default)" : "");
    }
}
