// Stand-in for the application server's toolbar button (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

public class ToolbarButton extends Component {
    private boolean disabled;

    /** A disabled button takes no clicks. */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isClickable() {
        return !disabled && super.isClickable();
    }

    protected String describe() {
        return getName() + " [" + title + "]" + (disabled ? " (disabled)" : "");
    }
}
