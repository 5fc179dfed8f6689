// Stand-in for the application server's BloxRequest: one request registered with a BloxContext.
package com.zalnenex.blox;

import com.zalnenex.blox.repository.User;
import com.zalnenex.server.user.UserManager;

public class BloxRequest {
    private BloxContext context;
    private BloxSession session;

    BloxRequest(BloxContext context, BloxSession session) {
        this.context = context;
        this.session = session;
    }

    public BloxSession getBloxSession() {
        return session;
    }

    /** From the roles the user store gives the logged-in user. */
    public boolean isUserInRole(String role) {
        String name = context.getUserName();
        if (name == null)
            return false;
        User user = UserManager.getExternalUserManager().getUser(name);
        return user != null && user.isInRole(role);
    }
}
