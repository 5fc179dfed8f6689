// Stand-in for the application server's UI model event handler (com.zalnenex.blox.uimodel.core.event).
package com.zalnenex.blox.uimodel.core.event;

/**
 * A handler implements the methods of the events it wants. Each returns true to stop the event
 * there, false to let handlers of lower priority have it.
 */
public interface IEventHandler {
    default boolean handleClickEvent(ClickEvent event) throws Exception {
        return false;
    }

    default boolean handleDoubleClickEvent(DoubleClickEvent event) throws Exception {
        return false;
    }

    default boolean handleRightClickEvent(RightClickEvent event) throws Exception {
        return false;
    }

    default boolean handleInitialRenderEvent(InitialRenderEvent event) throws Exception {
        return false;
    }
}
