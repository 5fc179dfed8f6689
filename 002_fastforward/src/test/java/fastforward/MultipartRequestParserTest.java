/*
 * Tests MultipartRequestParser on hand-written multipart/form-data bodies with the boundary XX.
 * Each body is set as the content of a Spring MockHttpServletRequest, and the parser reads it in
 * its constructor. Text fields are then read with getParameter and uploads with getFile.
 */
package fastforward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class MultipartRequestParserTest {

    @Test public void textFieldFileAndEmptyField() throws Exception {
        // Four parts: a text field, a file whose contents contain CRLF pairs, an empty text field,
        // and a file part with an empty filename.
        String body = "--XX\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nSales Reports\r\n"
            + "--XX\r\nContent-Disposition: form-data; name=\"logo\"; filename=\"logo.gif\"\r\nContent-Type: image/gif\r\n\r\n"
            + "GIF\r\n\r\nend\r\n"
            + "--XX\r\nContent-Disposition: form-data; name=\"footer\"\r\n\r\n\r\n"
            + "--XX\r\nContent-Disposition: form-data; name=\"none\"; filename=\"\"\r\nContent-Type: application/octet-stream\r\n\r\n\r\n"
            + "--XX--\r\n";
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/FastForward/admin/editroot.jsp");
        request.setContentType("multipart/form-data; boundary=XX");
        request.setContent(body.getBytes("UTF-8"));
        MultipartRequestParser parser = new MultipartRequestParser(request);
        assertEquals("Sales Reports", parser.getParameter("title"));
        MultipartRequestParser.File logo = parser.getFile("logo");
        assertEquals("logo.gif", logo.getFilename());
        assertEquals("image/gif", logo.getContentType());
        // Line breaks inside the contents are kept; only the CRLF that precedes the next boundary
        // is dropped.
        assertEquals("GIF\r\n\r\nend", new String(logo.getContents(), "UTF-8"));
        // An empty text field reads as null rather than "", and a file part with an empty filename
        // gives no file.
        assertNull(parser.getParameter("footer"));
        assertNull(parser.getFile("none"));
    }

    /** Text fields as a browser sends them: several lines, long, with + and %; a body cut short. */
    @Test public void textFieldsAsSentAndACutBody() throws Exception {
        // new char[1500] is all '\0', so the replace yields 1500 'x' characters.
        String longText = new String(new char[1500]).replace('\0', 'x');
        MultipartRequestParser parser = parse("--XX\r\nContent-Disposition: form-data; name=\"footer\"\r\n\r\n"
            + "line one\r\n\r\nline 2\r\n"
            + "--XX\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\n50% off + more\r\n"
            + "--XX\r\nContent-Disposition: form-data; name=\"theme\"\r\n\r\n" + longText + "\r\n"
            + "--XX--\r\n");
        assertEquals("line one\r\n\r\nline 2", parser.getParameter("footer"));
        assertEquals("50% off + more", parser.getParameter("title"));
        assertEquals(longText, parser.getParameter("theme"));
        // This body stops inside the file part with no closing boundary, yet the text field before
        // it is still read.
        parser = parse("--XX\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nSales\r\n"
            + "--XX\r\nContent-Disposition: form-data; name=\"logo\"; filename=\"logo.gif\"\r\n\r\nGIF");
        assertEquals("Sales", parser.getParameter("title"));
    }

    /**
     * Builds the same POST request as the first test around the given body.
     */
    private static MultipartRequestParser parse(String body) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/FastForward/admin/editroot.jsp");
        request.setContentType("multipart/form-data; boundary=XX");
        request.setContent(body.getBytes("UTF-8"));
        return new MultipartRequestParser(request);
    }
}
