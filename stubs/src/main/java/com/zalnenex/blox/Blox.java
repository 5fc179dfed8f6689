// Stand-in for the application server's Blox: a named server-side component of a BloxContext.
package com.zalnenex.blox;

import com.zalnenex.blox.uimodel.BloxModel;

import java.io.Writer;

public class Blox {
    private BloxContext bloxContext;
    private String bloxName;
    private BloxModel bloxModel;

    /**
     * Registers the Blox under its name in the context; the context tells its listeners. A Blox
     * registered earlier under the same name is deleted first.
     */
    public void init(BloxContext bloxContext, String bloxName) throws ServerBloxException {
        if (bloxName == null || bloxName.length() == 0)
            throw new InvalidParameterException("A Blox needs a name");
        this.bloxContext = bloxContext;
        this.bloxName = bloxName;
        bloxContext.register(this);
    }

    public BloxContext getBloxContext() {
        return bloxContext;
    }

    public String getBloxName() {
        return bloxName;
    }

    /**
     * True while the Blox is registered directly in its context (no Blox nests another here).
     */
    public boolean isTopLevel() {
        return bloxContext != null && bloxContext.getBlox(bloxName) == this;
    }

    /**
     * The model is made on first call, then initializeBloxModel fills it.
     */
    public BloxModel getBloxModel() throws ServerBloxException {
        if (bloxModel == null) {
            bloxModel = new BloxModel(this);
            try {
                initializeBloxModel();
            } catch (ServerBloxException e) {
                throw e;
            } catch (Exception e) {
                throw new ServerBloxException(e);
            }
        }
        return bloxModel;
    }

    protected void initializeBloxModel() throws Exception {
    }

    /**
     * Host call: what the page's Blox tag does. The model gets its initial render, then the Blox
     * writes its own text.
     */
    public void render(BloxRequest request, Writer out) throws Exception {
        getBloxModel().initialRender();
        renderContent(out);
        out.flush();
    }

    protected void renderContent(Writer out) throws Exception {
    }

    public void deleteBlox() throws ServerBloxException {
        if (bloxContext != null)
            bloxContext.unregister(this);
    }
}
