// Stand-in for the application server's FormBlox: a form control Blox with values and form events.
package com.zalnenex.blox.form;

import com.zalnenex.blox.ContainerBlox;

import java.io.Writer;
import java.util.Vector;

public class FormBlox extends ContainerBlox implements IFormBlox {
    private String[] formValues = new String[0];
    private Vector formEventListeners = new Vector();

    public String getFormValue() {
        return formValues.length > 0 ? formValues[0] : null;
    }

    public String[] getFormValues() {
        return formValues;
    }

    /** Null means no value. No event is fired: the server sets it, not the user. */
    public void setFormValues(String[] values) {
        formValues = values == null ? new String[0] : values;
    }

    public void addFormEventListener(FormEventListener listener) {
        formEventListeners.addElement(listener);
    }

    /**
     * Host call: the user submitted these values in the browser. They are set, then each
     * listener gets the form event.
     */
    public void hostSetFormValues(String[] values) throws Exception {
        setFormValues(values);
        fireFormEvent();
    }

    protected void fireFormEvent() throws Exception {
        FormEvent event = new FormEvent(this);
        Object[] l = formEventListeners.toArray();
        for (int i = 0; i < l.length; i++)
            ((FormEventListener) l[i]).valueChanged(event);
    }

    /** Writes "name: value, value". */
    protected void renderContent(Writer out) throws Exception {
        StringBuffer sb = new StringBuffer(getBloxName()).append(": ");
        for (int i = 0; i < formValues.length; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append(formValues[i]);
        }
        out.write(sb.toString());
    }
}
