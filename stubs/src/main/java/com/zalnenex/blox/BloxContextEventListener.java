// Stand-in for the application server's BloxContextEventListener.
package com.zalnenex.blox;

public interface BloxContextEventListener {

    public void bloxCreated(BloxContextEvent event);

    public void bloxDestroyed(BloxContextEvent event);
}
