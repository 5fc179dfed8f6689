// Stand-in for the application server's ContainerBlox: a Blox whose UI model holds components.
package com.zalnenex.blox;

import com.zalnenex.blox.uimodel.BloxModel;
import com.zalnenex.blox.uimodel.core.ModelException;

public class ContainerBlox extends Blox {

    /** Tells the model (if one was made) that the Blox changed. */
    public void changed() throws ModelException {
        BloxModel model = peekBloxModel();
        if (model != null)
            model.changed();
    }
}
