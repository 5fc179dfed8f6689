// Stand-in for the application server's FormEventListener.
package com.zalnenex.blox.form;

public interface FormEventListener {

    public void valueChanged(FormEvent event) throws Exception;
}
