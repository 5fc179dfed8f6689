// Stand-in for the application server's BloxContextFactory: one BloxContext per HTTP session.
package com.zalnenex.blox;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class BloxContextFactory {

    /** The session attribute that holds the context (template pages read it). */
    public static final String SESSION_ATTRIBUTE = "aas.bloxContext";

    public static synchronized BloxContext getBloxContext(ServletRequest request, ServletResponse response) {
        HttpSession session = ((HttpServletRequest) request).getSession(true);
        BloxContext context = (BloxContext) session.getAttribute(SESSION_ATTRIBUTE);
        if (context == null) {
            context = new BloxContext(session);
            session.setAttribute(SESSION_ATTRIBUTE, context);
        }
        return context;
    }
}
