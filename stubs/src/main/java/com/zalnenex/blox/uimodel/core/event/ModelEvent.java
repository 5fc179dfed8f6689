// Stand-in for the application server's UI model event (com.zalnenex.blox.uimodel.core.event).
package com.zalnenex.blox.uimodel.core.event;

import com.zalnenex.blox.uimodel.core.Component;

public abstract class ModelEvent {
    private Component component;

    public ModelEvent(Component component) {
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }
}
