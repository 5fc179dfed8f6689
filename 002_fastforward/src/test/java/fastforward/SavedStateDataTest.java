/*
 * Parses a saved-state element with one control and two blox bookmarks, checks the lookups by
 * name, then checks that setting an existing name replaces its entry instead of adding a second
 * one.
 */
package fastforward;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class SavedStateDataTest {

    @Test public void parseThenWrite() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                "<saved-state><controls>"
                + "<control><control-name>Region</control-name><control-value>West</control-value></control>"
                + "</controls><bookmarks>"
                + "<blox><blox-name>chart</blox-name><bookmark>R_chart</bookmark></blox>"
                + "<blox><blox-name>grid</blox-name><bookmark>R_grid.xml</bookmark><isReportBlox>true</isReportBlox></blox>"
                + "</bookmarks></saved-state>")));
        SavedStateData data = new SavedStateData();
        data.parse(doc.getDocumentElement());
        assertEquals("West", data.getControlValue("Region"));
        assertEquals("R_chart", data.getBookmarkName("chart"));
        // Only the grid blox carries isReportBlox true, so chart is left out and one bookmark
        // remains.
        SavedStateData.Bookmark[] reportBlox = data.getReportBloxBookmarks();
        assertEquals(1, reportBlox.length);
        assertEquals("grid", reportBlox[0].getBloxName());

        // Setting a known name replaces its entry: all values, or the bookmark name with its flag kept.
        data.setControlValue("Region", new String[] {"North", "South"});
        data.setBookmarkName("grid", "S_grid.xml");
        assertArrayEquals(new String[] {"North", "South"}, data.getControlValues("Region"));
        // The control count stays at 1 and the bookmark count at 2, which shows the setters
        // replaced entries instead of appending.
        assertEquals(1, data.getControls().length);
        assertEquals("S_grid.xml", data.getReportBloxBookmarks()[0].getBookmarkName());
        assertEquals(2, data.getBookmarks().length);
    }
}
