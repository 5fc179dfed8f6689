// Stand-in for the application server's UI model controller (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

import com.zalnenex.blox.uimodel.core.event.ClickEvent;
import com.zalnenex.blox.uimodel.core.event.DoubleClickEvent;
import com.zalnenex.blox.uimodel.core.event.IEventHandler;
import com.zalnenex.blox.uimodel.core.event.InitialRenderEvent;
import com.zalnenex.blox.uimodel.core.event.ModelEvent;
import com.zalnenex.blox.uimodel.core.event.RightClickEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Takes the events of the container it is set on. A click on a component named x goes to a public
 * method actionX, with no parameter or with the event; other events, and clicks with no such
 * method, go to the event handlers in order until one returns true.
 */
public abstract class Controller {
    private Vector handlers = new Vector();

    /** The handler goes first, before those added earlier. */
    public void addEventHandler(IEventHandler handler) {
        handlers.insertElementAt(handler, 0);
    }

    public void addEventHandlerToEnd(IEventHandler handler) {
        handlers.addElement(handler);
    }

    /** @return whether an action method or a handler took the event */
    public boolean handleEvent(ModelEvent event) throws Exception {
        if (event instanceof ClickEvent && callAction(event)) {
            return true;
        }
        for (int i = 0; i < handlers.size(); i++) {
            if (send((IEventHandler)handlers.elementAt(i), event)) {
                return true;
            }
        }
        return false;
    }

    private static boolean send(IEventHandler handler, ModelEvent event) throws Exception {
        if (event instanceof ClickEvent) {
            return handler.handleClickEvent((ClickEvent)event);
        } else if (event instanceof DoubleClickEvent) {
            return handler.handleDoubleClickEvent((DoubleClickEvent)event);
        } else if (event instanceof RightClickEvent) {
            return handler.handleRightClickEvent((RightClickEvent)event);
        }
        return handler.handleInitialRenderEvent((InitialRenderEvent)event);
    }

    private boolean callAction(ModelEvent event) throws Exception {
        String name = event.getComponent().getName();
        if (name == null || name.length() == 0) {
            return false;
        }
        String action = "action" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Method[] methods = getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] types = methods[i].getParameterTypes();
            if (methods[i].getName().equals(action)
                    && (types.length == 0 || types.length == 1 && types[0].isInstance(event))) {
                // Controllers are often anonymous classes, whose methods are not public to us.
                methods[i].setAccessible(true);
                try {
                    methods[i].invoke(this, types.length == 0 ? new Object[0] : new Object[] {event});
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof Exception) {
                        throw (Exception)e.getCause();
                    }
                    throw (Error)e.getCause();
                }
                return true;
            }
        }
        return false;
    }
}
