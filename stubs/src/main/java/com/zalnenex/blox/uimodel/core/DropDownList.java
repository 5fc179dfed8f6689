// Stand-in for the application server's drop-down list (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

import java.util.Vector;

public class DropDownList extends Component {
    private Vector labels = new Vector();
    private Vector userObjects = new Vector();
    private int selected = -1;

    public void add(String label, Object userObject) {
        labels.addElement(label);
        userObjects.addElement(userObject);
    }

    /** Also the host hook for the user picking the entry at this index. */
    public void setSelected(int index) {
        if (index < 0 || index >= labels.size()) {
            throw new IllegalArgumentException("No entry " + index + " in " + getName());
        }
        selected = index;
    }

    /** @return the index of the selected entry, -1 for none */
    public int getSelected() {
        return selected;
    }

    public Object getUserObject(int index) {
        return userObjects.elementAt(index);
    }

    protected String describe() {
        StringBuffer text = new StringBuffer(getName()).append(":");
        for (int i = 0; i < labels.size(); i++) {
            text.append(i == 0 ? " " : ", ").append(i).append(" ").append(labels.elementAt(i));
            text.append(i == selected ? " (selected)" : "");
        }
        return text.toString();
    }
}
