// Stand-in for the application server's AdminBlox: administration of users, read from the user store.
package com.zalnenex.blox;

import com.zalnenex.blox.repository.User;
import com.zalnenex.server.user.UserManager;

public class AdminBlox extends Blox {

    public User getUser(String name) throws ServerBloxException {
        User user = UserManager.getExternalUserManager().getUser(name);
        if (user == null)
            throw new ServerBloxException("Unknown user: " + name);
        return user;
    }
}
