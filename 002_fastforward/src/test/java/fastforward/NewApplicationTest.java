/*
 * Tests creating a new application from the template application through the session console of
 * SessionTestCase. session(user, script) runs console commands such as click, type and pick and
 * returns the printed dialogs and browser windows. Before each test, the app folder is moved to a
 * path inside an ApplicationStudio folder, which is where these tests expect the admin button to
 * offer Create. Created files are read under home/apps/Sales2, and applications.properties records
 * the new application.
 */
package fastforward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

/** The template application's admin button and a new application made from it. */
public class NewApplicationTest extends SessionTestCase {
    /**
     * CREATE opens the New Application dialog; FILL types the four fields and presses OK.
     */
    private static final String CREATE = "click admin\nclick create\n";
    private static final String FILL = "type contextName Sales2\ntype displayName Sales Two\n"
            + "type description The sales reports\ntype adminRole SalesAdmin\nclick ok\n";

    /** The application folder is the template application's. */
    @Before public void templateApplication() throws Exception {
        // Runs before each test, so every test starts with the app inside an ApplicationStudio
        // folder.
        moveApp("x/system/ApplicationStudio/FastForward");
    }

    private void moveApp(String path) throws Exception {
        File to = new File(tmp.getRoot(), path);
        // app is reassigned after the move so that file() and session() follow the moved folder.
        FileUtils.moveDirectory(app, to);
        app = to;
    }

    /**
     * Resolves a path inside the application that the create action writes under home/apps/Sales2.
     */
    private File created(String path) {
        return new File(home, "apps/Sales2/" + path);
    }

    @Test public void adminButtonOfTheTemplateApplication() throws Exception {
        String out = session("admin", "click admin\nclick continue\n" + CREATE);
        assertTrue(out.contains("dialog: Create Application\n  create [Create]\n  continue [Continue]\n"));
        assertTrue(out.contains("callback.displayAdminPage('http://localhost/FastForward/admin/admin.jsp');"));
        assertTrue(out.contains("dialog: New Application\n  contextName: \"\"\n  displayName: \"\"\n"
                + "  description: \"\"\n  adminRole: \"ZalnenexAdministrator\"\n"));
    }

    @Test public void newApplication() throws Exception {
        // "type adminRole" with no value clears the default role, so the first OK lists three
        // missing fields. The next OK closes that list, FILL succeeds, and the last OK closes the
        // created dialog.
        String out = session("admin", CREATE + "type adminRole\nclick ok\nclick ok\n" + FILL + "click ok\n");
        assertTrue(out.contains("dialog: \n  Context Name must be provided.\n  Display Name must be provided.\n"
                + "  AdminRole must be provided.\n  ok [OK]\n"));
        assertTrue(out.contains("dialog: Application created\n  The create action is done: application Sales2"));
        assertTrue(out.contains("dialog closed: Application created\nbrowser window: /Sales2/admin/admin.jsp"));
        // All whitespace is removed before matching, so the title "Sales Two" appears as SalesTwo.
        String config = FileUtils.readFileToString(created("WEB-INF/config.xml"), "UTF-8").replaceAll("\\s", "");
        assertTrue(config.contains("<param-name>Title</param-name><param-value><![CDATA[SalesTwo]]>"));
        assertTrue(config.contains("<param-name>AdministratorRole</param-name><param-value><![CDATA[SalesAdmin]]>"));
        assertTrue(created("templates/sample/template.xml").exists());
        String web = FileUtils.readFileToString(created("WEB-INF/web.xml"), "UTF-8");
        assertTrue(web.contains("<display-name>Sales Two</display-name>"));
        assertTrue(web.contains("<description>The sales reports</description>"));
        String log = FileUtils.readFileToString(created("WEB-INF/fastforward.log"), "UTF-8");
        assertTrue(log.trim().endsWith("(Sales Two): Application created"));
        // The new application's log starts fresh with only the creation line.
        assertEquals(1, log.trim().split("\n").length);
        Properties apps = com.zalnenex.server.Server.loadProperties(new File(home, "applications.properties"));
        // Both sides go through File.getPath so separators compare alike.
        assertEquals(created("").getPath(), new File(apps.getProperty("Sales2.path")).getPath());
        assertEquals("Sales Two", apps.getProperty("Sales2.displayName"));
        // The template application keeps its own settings.
        assertFalse(file("WEB-INF/config.xml").contains("SalesAdmin"));
    }

    @Test public void webSphereOpensNoAdminPageAndAnExistingContextIsRefused() throws Exception {
        File settings = new File(home, "server.properties");
        // Switching webSphere to true in server.properties, together with the .ear/.war path,
        // takes the WebSphere branch.
        FileUtils.writeStringToFile(settings, FileUtils.readFileToString(settings, "UTF-8")
                .replace("webSphere=false", "webSphere=true"), "UTF-8");
        moveApp("w/ApplicationStudio.ear/FastForward.war");
        String out = session("admin", CREATE + FILL + "click ok\n");
        // Under WebSphere, closing the created dialog ends the session without opening the new
        // admin page.
        assertTrue(out.contains("dialog closed: Application created\n> session ended"));
        assertTrue(created("WEB-INF/web.xml").exists());
        // The second create reuses Sales2. The later typing still reaches the open New Application
        // dialog, which is not closed.
        out = session("admin", CREATE + FILL + "click ok\ntype displayName Other\n");
        assertTrue(out.contains("dialog: Could not create Application\n  Application context Sales2 already exists.\n"));
        assertFalse(out.contains("dialog closed: New Application"));
        assertFalse(out.contains("error:"));
    }
}
