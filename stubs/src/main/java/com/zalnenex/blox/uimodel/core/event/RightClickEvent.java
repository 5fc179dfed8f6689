// Stand-in for the application server's event of a right click on a component (com.zalnenex.blox.uimodel.core.event).
package com.zalnenex.blox.uimodel.core.event;

import com.zalnenex.blox.uimodel.core.Component;

public class RightClickEvent extends ModelEvent {
    public RightClickEvent(Component component) {
        super(component);
    }
}
