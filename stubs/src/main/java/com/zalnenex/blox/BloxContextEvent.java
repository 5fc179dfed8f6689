// Stand-in for the application server's BloxContextEvent: a Blox was created in or deleted from a context.
package com.zalnenex.blox;

public class BloxContextEvent {
    private Blox blox;

    public BloxContextEvent(Blox blox) {
        this.blox = blox;
    }

    public Blox getBlox() {
        return blox;
    }
}
