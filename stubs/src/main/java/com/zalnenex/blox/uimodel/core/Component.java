// Stand-in for the application server's UI model component: the base of everything a Blox model
// or a dialog holds (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

import com.zalnenex.blox.uimodel.core.event.ClickEvent;
import com.zalnenex.blox.uimodel.core.event.ModelEvent;

import java.io.PrintStream;

public class Component {
    private String name;
    protected String title;
    private boolean clickable = true;
    ComponentContainer parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Looks are the browser's: the console shows no theme. */
    public void setThemeClass(String themeClass) {
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public ComponentContainer getParent() {
        return parent;
    }

    /** Removes this component from its container. */
    public void delete() {
        if (parent != null) {
            parent.remove(this);
        }
    }

    /**
     * Marks the component for the browser's next update. The model is read live by the host, so
     * there is nothing to queue.
     */
    public void changed() throws ModelException {
    }

    /** The dispatcher of the model or dialog holding this component, null when it is in neither. */
    public IModelDispatcher getDispatcher() throws ModelException {
        return parent == null ? null : parent.getDispatcher();
    }

    /**
     * Host hook: the user clicks this component. A component that is not clickable gets no event.
     * @return whether a ClickEvent was sent
     */
    public boolean click() throws Exception {
        if (!isClickable()) {
            return false;
        }
        fireEvent(new ClickEvent(this));
        return true;
    }

    /**
     * Host hook: sends the event to this component, then to each container above it, until one
     * handles it.
     * @return whether a controller or handler took the event
     */
    public boolean fireEvent(ModelEvent event) throws Exception {
        for (Component c = this; c != null; c = c.parent) {
            if (c.handle(event)) {
                return true;
            }
        }
        return false;
    }

    protected boolean handle(ModelEvent event) throws Exception {
        return false;
    }

    /**
     * Host hook: prints this component as the browser would show it, one line each, every line
     * starting with indent. Components with no text print nothing.
     */
    public void print(PrintStream out, String indent) {
        String text = describe();
        if (text != null) {
            out.println(indent + text);
        }
    }

    protected String describe() {
        return null;
    }
}
