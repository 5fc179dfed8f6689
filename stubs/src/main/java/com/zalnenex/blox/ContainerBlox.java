// Stand-in for the application server's ContainerBlox: a Blox whose UI model holds components.
package com.zalnenex.blox;

import com.zalnenex.blox.uimodel.core.ModelException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Writer;

public class ContainerBlox extends Blox {

    /** The console shows a Blox when it renders it: there is nothing to send. */
    public void changed() throws ModelException {
    }

    /** The model's components as the browser shows them. */
    protected void renderContent(Writer out) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        getBloxModel().print(new PrintStream(bytes, true, "UTF-8"), "");
        out.write(bytes.toString("UTF-8"));
    }
}
