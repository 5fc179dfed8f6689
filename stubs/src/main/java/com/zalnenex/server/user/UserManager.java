// Stand-in for the application server's UserManager: the user store the server authenticates against.
package com.zalnenex.server.user;

import com.zalnenex.blox.repository.User;
import com.zalnenex.personalization.zalnenex.ZalnenexUserManager;

public abstract class UserManager {

    /** The server's own user store. */
    public static UserManager getExternalUserManager() {
        return new ZalnenexUserManager();
    }

    /** Null for an unknown user. */
    public abstract User getUser(String name);
}
