// Stand-in for the application server's event of the first render of a Blox's model, before the browser gets it (com.zalnenex.blox.uimodel.core.event).
package com.zalnenex.blox.uimodel.core.event;

import com.zalnenex.blox.uimodel.core.Component;

public class InitialRenderEvent extends ModelEvent {
    public InitialRenderEvent(Component component) {
        super(component);
    }
}
