// Stand-in for the application server's BloxContext: the Blox of one HTTP session, found by name.
package com.zalnenex.blox;

import com.zalnenex.blox.uimodel.core.IModelDispatcher;
import com.zalnenex.blox.uimodel.core.ModelDispatcher;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Kept in the HTTP session by BloxContextFactory. When the session ends (the attribute is
 * unbound), every Blox is deleted.
 */
public class BloxContext implements HttpSessionBindingListener {
    private HttpSession session;
    private Vector bloxes = new Vector();
    private Vector listeners = new Vector();
    private HttpServletRequest request;
    private String userName;
    private IModelDispatcher dispatcher;

    BloxContext(HttpSession session) {
        this.session = session;
    }

    /**
     * Makes the request the context's current one: its locales are the session's, and its remote
     * user when it has one.
     */
    public BloxRequest registerRequest(ServletRequest request, ServletResponse response) {
        this.request = (HttpServletRequest) request;
        if (this.request.getRemoteUser() != null)
            userName = this.request.getRemoteUser();
        return new BloxRequest(this, new BloxSession(session));
    }

    public Locale getLocale() {
        return request == null ? Locale.getDefault() : request.getLocale();
    }

    public Locale[] getLocales() {
        if (request == null)
            return new Locale[] {Locale.getDefault()};
        Vector locales = new Vector();
        Enumeration e = request.getLocales();
        while (e.hasMoreElements())
            locales.addElement(e.nextElement());
        return (Locale[]) locales.toArray(new Locale[locales.size()]);
    }

    /** The logged-in user, or null. */
    String getUserName() {
        return userName;
    }

    String getContextPath() {
        return request == null ? "" : request.getContextPath();
    }

    public Blox getBlox(String name) {
        for (int i = 0; i < bloxes.size(); i++) {
            Blox blox = (Blox) bloxes.elementAt(i);
            if (blox.getBloxName().equals(name))
                return blox;
        }
        return null;
    }

    /** Every Blox, in the order they were created. */
    public Blox[] getBlox() {
        return (Blox[]) bloxes.toArray(new Blox[bloxes.size()]);
    }

    public void addBloxContextEventListener(BloxContextEventListener listener) {
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }

    /** One dispatcher (one browser) per context. */
    public IModelDispatcher getDispatcher() {
        if (dispatcher == null)
            dispatcher = new ModelDispatcher();
        return dispatcher;
    }

    void register(Blox blox) throws ServerBloxException {
        Blox old = getBlox(blox.getBloxName());
        if (old != null)
            old.deleteBlox();
        bloxes.addElement(blox);
        BloxContextEvent event = new BloxContextEvent(blox);
        BloxContextEventListener[] l = getListeners();
        for (int i = 0; i < l.length; i++)
            l[i].bloxCreated(event);
    }

    void unregister(Blox blox) {
        if (!bloxes.removeElement(blox))
            return;
        BloxContextEvent event = new BloxContextEvent(blox);
        BloxContextEventListener[] l = getListeners();
        for (int i = 0; i < l.length; i++)
            l[i].bloxDestroyed(event);
    }

    private BloxContextEventListener[] getListeners() {
        return (BloxContextEventListener[]) listeners.toArray(new BloxContextEventListener[listeners.size()]);
    }

    public void valueBound(HttpSessionBindingEvent event) {
    }

    /** The session ended: the context's Blox are deleted. */
    public void valueUnbound(HttpSessionBindingEvent event) {
        Blox[] all = getBlox();
        for (int i = all.length - 1; i >= 0; i--)
            unregister(all[i]);
    }
}
