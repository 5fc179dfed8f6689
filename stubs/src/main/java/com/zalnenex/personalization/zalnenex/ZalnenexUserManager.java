// Stand-in for the application server's own user store (ZalnenexUserManager).
package com.zalnenex.personalization.zalnenex;

import com.zalnenex.blox.repository.User;
import com.zalnenex.server.Server;
import com.zalnenex.server.user.UserManager;

import java.io.File;

/**
 * Users are read from users.properties in the server home, one line a user:
 * NAME = GROUP, GROUP | ROLE, ROLE
 */
public class ZalnenexUserManager extends UserManager {

    public User getUser(String name) {
        String entry = Server.loadProperties(new File(Server.getServer().getHome(), "users.properties")).getProperty(name);
        if (entry == null)
            return null;
        int bar = entry.indexOf('|');
        String groups = bar < 0 ? entry : entry.substring(0, bar);
        String roles = bar < 0 ? "" : entry.substring(bar + 1);
        return new User(Server.split(groups), Server.split(roles));
    }
}
