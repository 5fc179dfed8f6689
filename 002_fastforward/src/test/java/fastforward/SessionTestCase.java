package fastforward;

import com.zalnenex.server.console.SessionConsole;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs sessions of the session console on copies of the application folder and the sample server
 * home, with typed commands, and returns what they printed.
 */
public abstract class SessionTestCase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected File app;
    protected File home;

    @Before public void copyFolders() throws Exception {
        app = new File(tmp.getRoot(), "FastForward");
        FileUtils.copyDirectory(new File("src/main/webapp"), app);
        home = new File(tmp.getRoot(), "server-home");
        FileUtils.copyDirectory(new File("../stubs/server-home"), home);
        System.setProperty("zalnenex.home", home.getPath());
    }

    /** One session of the user; the commands are typed one a line. */
    protected String session(String user, String commands) throws Exception {
        return session(new SessionConsole(), user, new BufferedReader(new StringReader(commands)));
    }

    /** A session of the given console, the commands read from in. */
    protected String session(SessionConsole session, String user, BufferedReader in) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            session.run(user, app, in);
        } finally {
            System.setOut(console);
        }
        return printed.toString("UTF-8");
    }

    protected String file(String path) throws Exception {
        return FileUtils.readFileToString(new File(app, path), "UTF-8");
    }
}
