// Stand-in for the application server's IFormBlox: a Blox holding form values.
package com.zalnenex.blox.form;

import com.zalnenex.blox.ServerBloxException;
import com.zalnenex.blox.uimodel.core.ModelException;

public interface IFormBlox {

    public String getBloxName() throws ServerBloxException;

    /** The first value, or null when there is none. */
    public String getFormValue();

    /** Never null; empty when there is no value. */
    public String[] getFormValues();

    public void setFormValues(String[] values);

    public void changed() throws ModelException;
}
