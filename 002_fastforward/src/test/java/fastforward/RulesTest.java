/*
 * Checks the core rules on the fastforward classes directly: access inherited up an Acl chain, id
 * generation, lookup and moves in a NavigationTree, a configuration that survives being written
 * and read back, parameter parsing that keeps value order and rejects duplicates, and log
 * filtering by level. The helpers build what those classes need. user fakes a User from a
 * comma-separated group list. validated parses text against config.dtd. params wraps fragments in
 * a root element. Conf is a configuration over the sample templates whose write turns its state
 * back into DTD-tagged XML.
 */
package fastforward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnenex.util.XmlFile;

import java.io.File;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * The rules the session start and the navigation rest on, on the fastforward classes themselves.
 */
public class RulesTest {
    /**
     * Each test gets a fresh folder that is removed afterwards; only the log test writes into it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * open has no groups and no parent, finance requires Finance, inherits adds nothing to
     * finance, and sales adds Sales under finance. So a user passes only when every Acl from the
     * one asked up to the top grants access.
     */
    @Test public void aclGrantsOnlyWhenEveryLevelUpTheChainGrants() {
        Acl open = new Acl(null);
        Acl finance = new Acl(open);
        finance.setGroups(new String[] {"Finance"});
        Acl inherits = new Acl(finance);
        Acl sales = new Acl(finance);
        sales.setGroups(new String[] {"Sales"});
        assertTrue(open.hasAccess(user("")));
        // inherits sets no groups of its own, yet a Sales-only user is refused because the parent
        // finance requires Finance.
        assertFalse(inherits.hasAccess(user("Sales")));
        assertTrue(inherits.hasAccess(user("Finance")));
        assertFalse(sales.hasAccess(user("Sales")));
        assertFalse(sales.hasAccess(user("Finance")));
        // Only a user in both groups passes sales: Sales for its own level and Finance for its
        // parent.
        assertTrue(sales.hasAccess(user("Finance,Sales")));
    }

    /**
     * Folders and items draw their ids from separate sequences, Folder1, Folder2 and Report1,
     * Report2. A prefix such as Sales starts its own sequence, giving Sales_Report1.
     */
    @Test public void navigationTreeGivesUnusedIdsFindsAndMoves() {
        NavigationTree tree = new NavigationTree();
        NavigationTree.Folder root = new NavigationTree.Folder(NavigationTree.PUBLIC_ROOT_ID, "Reports", null);
        tree.setNavigationRoot(root);
        NavigationTree.Folder f1 = tree.createNewFolder(null);
        NavigationTree.Folder f2 = tree.createNewFolder(f1);
        assertEquals("Folder1 Folder2", f1.getId() + " " + f2.getId());
        NavigationTree.Item r1 = tree.createNewItem(f1);
        NavigationTree.Item r2 = tree.createNewItem(f2);
        assertEquals("Report1 Report2 Sales_Report1", r1.getId() + " " + r2.getId() + " " + tree.createNewItem(null, "Sales").getId());
        // Deleting Report1 frees its number, so the next new item gets Report1 again rather than
        // Report3; the lowest unused number is taken.
        r1.delete();
        assertEquals("Report1", tree.createNewItem(f2).getId());

        // This item shares the id Folder2 with a folder. find returns the folder and findItem
        // returns the item, so the two lookups tell them apart.
        NavigationTree.Item sameId = new NavigationTree.Item("Folder2", "Item", null);
        root.add(sameId);
        assertSame(f2, tree.find("Folder2"));
        assertSame(sameId, tree.findItem("Folder2"));
        assertSame(r2, tree.find("Report2"));

        // Index 0 puts r2 first in f1, and -1 appends sameId at the end. f2 keeps only the Report1
        // item created in f2 earlier, because r2 has left it.
        tree.move(r2, f1, 0);
        tree.move(sameId, f1, -1);
        assertEquals(Arrays.asList(new Object[] {r2, f2, sameId}), f1.getChildren());
        assertSame(f1, r2.getParent());
        assertEquals(1, f2.getChildren().size());
    }

    /**
     * The footer holds &, <, >, a tab, quotes, the CDATA end sequence and a non-ASCII letter.
     * Writing, reading and writing again must give identical text and the same footer, so the
     * output is a fixed point of read and write.
     */
    @Test public void configurationReadsBackWhatItWrites() throws Exception {
        Conf first = new Conf();
        first.readConfig(validated(FileUtils.readFileToString(new File("src/main/webapp/WEB-INF/config.xml"), "UTF-8")));
        String footer = "Sales & <Finance>\t\"2004\" ]]> \u00e9";
        first.setParameter("Footer", footer);
        first.getReport("Report3").setOwner("alice");
        String written = first.write();
        Conf again = new Conf();
        again.readConfig(validated(written));
        assertEquals(written, again.write());
        assertEquals(footer, again.getParameter("Footer"));
        ReportImpl report = again.getReport("Report3");
        assertEquals("Budget 2003 2003 sample alice", report.getLabel() + " " + report.getParameter("Year") + " "
                + report.getTemplate().getName() + " " + report.getOwner());
        assertEquals(Arrays.asList(new String[] {"Finance"}), Arrays.asList(report.getAcl().getGroups()));
        assertEquals(4, again.getNavigationTree().getNavigationRoot().collectItems().size());

        // The indented text with a comment, as a parser that keeps whitespace and comments gives it.
        Conf plain = new Conf();
        // Removing the DOCTYPE keeps the plain parser from looking for config.dtd beside an
        // in-memory string.
        plain.readConfig(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                written.replaceFirst("<!DOCTYPE[^>]*>", "").replace("<item", "<!-- item --><item")))));
        assertEquals(written, plain.write());
    }

    /**
     * Two param-value elements under one param-name give one parameter with both values, in
     * document order.
     */
    @Test public void parameterSetKeepsValuesInOrderAndRejectsDuplicates() throws Exception {
        String year = "<param><param-name>Year</param-name><param-value>2003</param-value><param-value>2004</param-value></param>";
        ParameterSet set = new ParameterSet();
        set.parseParameters(params(year));
        assertEquals(Arrays.asList(new String[] {"2003", "2004"}), Arrays.asList(set.getParameterValues("Year")));
        // The first case repeats the same param. The second names Region, which setParameter has
        // already added, so a duplicate is also caught against entries that were already present.
        String[] duplicates = {year + year, "<param><param-name>Region</param-name></param>"};
        for (int i = 0; i < duplicates.length; i++) {
            set = new ParameterSet();
            set.setParameter("Region", "East");
            try {
                set.parseParameters(params(duplicates[i]));
                fail(duplicates[i]);
            } catch (XmlParseException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Duplicate param entry found for "));
            }
        }
    }

    /**
     * A new log writes INFO but not VERBOSE. After setLogLevel(ERROR), WARNING is dropped. Lines
     * end in CRLF, and an exception is written as its message, followed by a Root Cause section
     * with the innermost message. clear removes the file.
     */
    @Test public void logFileWritesFromItsLevelUp() throws Exception {
        File file = new File(tmp.getRoot(), "fastforward.log");
        LogFile log = new LogFile("s1", Locale.US);
        log.setFile(file);
        log.writeln(LogFile.VERBOSE, "verbose");
        log.writeln(LogFile.INFO, "info");
        log.setLogLevel(LogFile.ERROR);
        log.writeln(LogFile.WARNING, "warning");
        log.writeln(LogFile.ERROR, "error", new IllegalStateException("outer", new RuntimeException("inner")));
        String text = FileUtils.readFileToString(file, "UTF-8");
        assertFalse(text, text.contains("verbose") || text.contains("warning"));
        assertTrue(text, text.matches("[^\n]* \\(s1\\): info\r\n[^\n]* \\(s1\\): error\r\nouter\r\n(?s).*Root Cause:\r\ninner\r\n.*"));
        log.clear();
        assertFalse(file.exists());
    }

    /**
     * Wrapping both the list and the name in commas matches whole names only. "Finance,Sales"
     * becomes ",Finance,Sales,", which holds ",Sales," but not ",Sale,".
     */
    private static User user(final String groups) {
        return new UserImpl() {
            public boolean isInGroup(String group) {
                return ("," + groups + ",").indexOf("," + group + ",") >= 0;
            }
        };
    }

    /** Read as the user and group configurations are: the text again, validated against config.dtd. */
    private static org.w3c.dom.Document validated(String xml) throws Exception {
        XmlFile file = new XmlFile();
        file.setXmlReader(new StringReader(xml));
        file.setDTDFile(new File("src/main/webapp/WEB-INF/config.dtd"));
        XMLErrorHandler handler = new XMLErrorHandler(file);
        file.setErrorHandler(handler);
        org.w3c.dom.Document doc = file.getDocument();
        // Parse errors end up in the handler, so rethrowing its exception makes any document that
        // breaks config.dtd fail the test.
        if (handler.exceptionThrown())
            throw handler.getException();
        return doc;
    }

    /**
     * A parsed document needs a single root, so the fragments are wrapped in <p>, and its child
     * nodes are the param elements.
     */
    private static org.w3c.dom.NodeList params(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<p>" + xml + "</p>"))).getDocumentElement().getChildNodes();
    }

    /** A configuration on the sample templates, of an application context that was not started. */
    static class Conf extends AbstractConfiguration {
        Conf() {
            init(new AppContextImpl());
        }

        /**
         * Both no-argument methods do nothing, so no file is read or saved. The tests pass
         * documents to readConfig(Document) themselves.
         */
        public void readConfig() {
        }

        public void saveConfig() {
        }

        public TemplateImpl getTemplate(String name) throws TemplateException {
            return TemplateImpl.getTemplate(new File("src/main/webapp/templates"), name, Locale.ENGLISH);
        }

        /**
         * The DOCTYPE names the root fastforward and config.dtd, so the text can be validated
         * again by validated.
         */
        String write() throws Exception {
            XMLConfiguration xml = new XMLConfiguration();
            xml.init(this, null);
            return addDocumentDTD(xml.generateXmlDocument(), "fastforward", "config.dtd");
        }
    }
}
