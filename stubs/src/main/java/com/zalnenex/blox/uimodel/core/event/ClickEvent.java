// Stand-in for the application server's event of a click on a component (com.zalnenex.blox.uimodel.core.event).
package com.zalnenex.blox.uimodel.core.event;

import com.zalnenex.blox.uimodel.core.Component;

public class ClickEvent extends ModelEvent {
    public ClickEvent(Component component) {
        super(component);
    }
}
