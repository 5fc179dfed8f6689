// Stand-in for the application server's BloxSession: the HTTP session seen by Blox code.
package com.zalnenex.blox;

import javax.servlet.http.HttpSession;

public class BloxSession {
    private HttpSession session;

    BloxSession(HttpSession session) {
        this.session = session;
    }

    public String getId() {
        return session.getId();
    }

    /** Stored in the HTTP session, so pages find it there. */
    public void setAttribute(String name, Object value) {
        session.setAttribute(name, value);
    }
}
