// Stand-in for the application server's UI model of a Blox: the components the Blox shows in the
// browser (com.zalnenex.blox.uimodel).
package com.zalnenex.blox.uimodel;

import com.zalnenex.blox.Blox;
import com.zalnenex.blox.uimodel.core.ComponentContainer;
import com.zalnenex.blox.uimodel.core.Controller;
import com.zalnenex.blox.uimodel.core.IModelDispatcher;
import com.zalnenex.blox.uimodel.core.ModelException;
import com.zalnenex.blox.uimodel.core.event.IEventHandler;
import com.zalnenex.blox.uimodel.core.event.InitialRenderEvent;
import com.zalnenex.blox.uimodel.core.event.ModelEvent;

public class BloxModel extends ComponentContainer {
    private Blox blox;
    /** The model's own event handlers, after its controller's; a controller with no actions. */
    private Controller handlers = new Controller() {};
    private boolean rendered;

    public BloxModel(Blox blox) {
        this.blox = blox;
    }

    public Blox getBlox() {
        return blox;
    }

    public IModelDispatcher getDispatcher() throws ModelException {
        return getBlox().getBloxContext().getDispatcher();
    }

    public void addEventHandler(IEventHandler handler) {
        handlers.addEventHandler(handler);
    }

    protected boolean handle(ModelEvent event) throws Exception {
        return super.handle(event) || handlers.handleEvent(event);
    }

    /**
     * Host hook, called when the host renders the Blox: the first render sends an
     * InitialRenderEvent to the model's controller and handlers; later renders send nothing.
     */
    public void initialRender() throws Exception {
        if (!rendered) {
            rendered = true;
            fireEvent(new InitialRenderEvent(this));
        }
    }
}
