// Stand-in for the application server's event of a double click on a component (com.zalnenex.blox.uimodel.core.event).
package com.zalnenex.blox.uimodel.core.event;

import com.zalnenex.blox.uimodel.core.Component;

public class DoubleClickEvent extends ModelEvent {
    public DoubleClickEvent(Component component) {
        super(component);
    }
}
