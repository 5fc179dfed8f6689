// Stand-in for the application server's text field (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

public class Edit extends Component {
    private String value = "";

    public String getValue() {
        return value;
    }

    /** Also the host hook for the user typing into the field. */
    public void setValue(String value) {
        this.value = value;
    }

    protected String describe() {
        return getName() + ": \"" + value + "\"";
    }
}
