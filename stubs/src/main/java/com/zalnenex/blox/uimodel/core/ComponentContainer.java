// Stand-in for the application server's UI model container (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

import com.zalnenex.blox.uimodel.core.event.ModelEvent;

import java.io.PrintStream;
import java.util.Vector;

public class ComponentContainer extends Component {
    private Vector components = new Vector();
    private Controller controller;
    private HorizontalLayout layout;

    public void add(Component component) {
        component.delete();
        component.parent = this;
        components.addElement(component);
    }

    public void remove(Component component) {
        if (components.removeElement(component)) {
            component.parent = null;
        }
    }

    public void clear() {
        while (!components.isEmpty()) {
            remove((Component)components.lastElement());
        }
    }

    public Controller getController() {
        return controller;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public void setLayout(HorizontalLayout layout) {
        this.layout = layout;
    }

    /** The component with this name at any depth below this container, or null. */
    public Component searchForComponent(String name) {
        for (int i = 0; i < components.size(); i++) {
            Component c = (Component)components.elementAt(i);
            if (name.equals(c.getName())) {
                return c;
            }
            if (c instanceof ComponentContainer) {
                Component found = ((ComponentContainer)c).searchForComponent(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Component findInContainer(String name) {
        return searchForComponent(name);
    }

    protected boolean handle(ModelEvent event) throws Exception {
        return controller != null && controller.handleEvent(event);
    }

    /** A container with a horizontal layout prints its row on one line, the others a line a component. */
    public void print(PrintStream out, String indent) {
        if (layout != null) {
            super.print(out, indent);
            return;
        }
        for (int i = 0; i < components.size(); i++) {
            ((Component)components.elementAt(i)).print(out, indent);
        }
    }

    /** The children's texts in a row; one that cannot be clicked (the selected tab) in brackets. */
    protected String describe() {
        StringBuffer row = new StringBuffer();
        for (int i = 0; i < components.size(); i++) {
            String text = ((Component)components.elementAt(i)).describe();
            if (text != null) {
                row.append(row.length() > 0 ? "  " : "").append(text);
            }
        }
        if (row.length() == 0) {
            return null;
        }
        return isClickable() ? row.toString() : "[" + row + "]";
    }
}
