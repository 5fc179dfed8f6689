// Stand-in for the application server's ContainerBlox: a Blox whose UI model holds components.
package com.zalnenex.blox;

import com.zalnenex.blox.uimodel.BloxModel;
import com.zalnenex.blox.uimodel.core.ModelException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Writer;

public class ContainerBlox extends Blox {

    /** Tells the model (if one was made) that the Blox changed. */
    public void changed() throws ModelException {
        BloxModel model = peekBloxModel();
        if (model != null)
            model.changed();
    }

    /** The model's components as the browser shows them. */
    protected void renderContent(Writer out) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        getBloxModel().print(new PrintStream(bytes, true, "UTF-8"), "");
        out.write(bytes.toString("UTF-8"));
    }
}
