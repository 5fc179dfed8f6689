// Stand-in for the application server's FormEvent: the value of a form Blox changed.
package com.zalnenex.blox.form;

public class FormEvent {
    private IFormBlox formBlox;

    public FormEvent(IFormBlox formBlox) {
        this.formBlox = formBlox;
    }

    public IFormBlox getFormBlox() {
        return formBlox;
    }
}
