// Stand-in for the application server's ApplicationAdminImpl: the admin view of an installed application.
package com.zalnenex.internal.admin;

import com.zalnenex.blox.repository.Application;
import com.zalnenex.server.application.ApplicationManager;

public class ApplicationAdminImpl implements Application {
    private String name;
    private ApplicationManager manager;

    public ApplicationAdminImpl(String name, ApplicationManager manager) {
        this.name = name;
        this.manager = manager;
    }
}
