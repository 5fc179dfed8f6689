// Stand-in for the application server's link to a browser window (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

public class ClientLink {
    private String url;
    private String target;

    public ClientLink(String url) {
        this(url, null);
    }

    /** @param target the name of the browser window the URL opens in */
    public ClientLink(String url, String target) {
        this.url = url;
        this.target = target;
    }

    public String toString() {
        return target == null ? url : url + " (target " + target + ")";
    }
}
