/*
 * Parses a multipart/form-data request body as soon as it is constructed and keeps the results for
 * lookup by field name through getParameter and getFile. readRequestData walks the parts between
 * boundary lines. Text fields are collected as strings. A part with a filename is passed to
 * readFileContents, which copies its raw bytes into a File and returns the next boundary line so
 * the loop can go on. The header helpers and readLine all consume the same stream in order, so
 * each call starts where the previous one stopped.
 */
package fastforward;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class MultipartRequestParser {

    private final String CONTENT_DISPOSITION_PATTERN 
            = "Content-Disposition: form-data; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?";
    private final String CONTENT_TYPE = "Content-Type: ";
    private final byte NEWLINE[] = "\r\n".getBytes("UTF-8");

    /**
     * Both maps are keyed by the part's name attribute, and a later part with the same name
     * replaces an earlier one.
     */
    private HashMap parameters = new HashMap();
    private HashMap files = new HashMap();

    public MultipartRequestParser(HttpServletRequest request) throws IOException {
        // The content type only has to contain this text, so a value with a boundary parameter
        // appended still passes.
        if (request.getContentType().indexOf("multipart/form-data") < 0)
            throw new RuntimeException("MultipartRequestParser can only be used on Content Type multipart/form-data");
        readRequestData(request.getInputStream());
    }

    public String getParameter(String name) {
        return (String)parameters.get(name);
    }

    public File getFile(String name) {
        return (File)files.get(name);
    }

    private void readRequestData(ServletInputStream stream) throws IOException {
        // The first line of the body is taken as the boundary delimiter, for example "--abc"; the
        // closing delimiter "--abc--" ends with "--", which is what stops the loop.
        String boundry = readLine(stream);
        Pattern p = Pattern.compile(CONTENT_DISPOSITION_PATTERN);
        while (boundry != null && !boundry.endsWith("--")) {     
            // The line right after a boundary must be the part's Content-Disposition header, or
            // parsing stops with an exception.
            Matcher m = p.matcher(readLine(stream));
            if (!m.find())
                throw new RuntimeException("Failed to find Content-Disposition");
                
            String name = m.group(1);
            String filename = m.group(2);
            if (filename != null) {
                // File parts consume their own headers and contents, and the boundary line they
                // stop on becomes the loop's next boundry.
                boundry = readFileContents(stream, boundry, name, filename);
                continue;
            } 
            readToBlankLine(stream);

            String value = readLine(stream);
            String line = readLine(stream);
            // A value of several lines, such as a textarea's, goes on up to the next boundary line.
            while (line != null && !line.startsWith(boundry)) {
                value += "\r\n" + line;
                line = readLine(stream);
            }
            // An empty field is never stored. Values are stored as sent, decoded as UTF-8.
            if (value != null && value.length() > 0)
                parameters.put(name, value);
            boundry = line;
        }
        stream.close();
    }

    private String readFileContents(ServletInputStream stream, String boundry, String name, String filename)
            throws IOException {
        // When no Content-Type header appears, the blank line ending the headers has already been
        // consumed, so skipping to it is only needed when one was found.
        String contentType = readContentType(stream);
        if (contentType == null) {
            contentType = "application/octet-stream";
        } else {
            readToBlankLine(stream);
        }

        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int bytesRead = stream.readLine(bytes, 0, bytes.length);
        boolean pendingNewline = false;
        // Lines are read raw, at most 1024 bytes per read, until one starts with the boundary;
        // bytesRead - 2 leaves that line's CRLF out of the comparison.
        while (bytesRead > 0 && !isBoundry(boundry, bytes, bytesRead - 2)) {
            // The CRLF ending a content line is held back and only written once another content
            // line follows, so the CRLF just before the boundary is dropped: for the lines "ab"
            // CRLF, "cd" CRLF, "--abc" CRLF the stored bytes are "ab" CRLF "cd".
            if (pendingNewline) {
                contents.write(NEWLINE);
                pendingNewline = false;
            }
            if (endsWithNewline(bytes, bytesRead)) {
                pendingNewline = true;
                bytesRead -= 2;
            } 
            contents.write(bytes, 0, bytesRead);
            bytesRead = stream.readLine(bytes, 0, bytes.length);
        }
        // A file part with no content bytes is not stored.
        if (contents.size() > 0) {
            files.put(name, new File(filename, contentType, contents.toByteArray()));
        }
        // Returns the boundary line without its CRLF, so the caller can test it for the closing
        // "--"; null when the stream ends before it.
        return bytesRead < 2 ? null : new String(bytes, 0, bytesRead - 2, "UTF-8");
    }

    private String readContentType(ServletInputStream stream) throws IOException {
        String value = readLine(stream);
        while (value != null && value.length() > 0 && !value.startsWith(CONTENT_TYPE)) {
            value = readLine(stream);
        }

        return (value == null || value.length() == 0) ? null : value.substring(CONTENT_TYPE.length());
    }    

    private boolean endsWithNewline(byte[] bytes, int bytesRead) {
        return (bytesRead >= 2 && bytes[bytesRead - 2] == NEWLINE[0] && bytes[bytesRead - 1] == NEWLINE[1]);
    }

    private void readToBlankLine(ServletInputStream stream) throws IOException {
        String value = readLine(stream);
        while (value != null && value.length() > 0) {
            value = readLine(stream);
        }
    }

    private boolean isBoundry(String boundry, byte[] compare, int length) {
        // Each boundary char is compared with the byte at the same index, so this is a prefix
        // match on the line without its CRLF: both "--abc" and the closing "--abc--" match, and a
        // line shorter than the boundary never does.
        for (int i = 0; i < boundry.length(); i++) {
            if (i >= length) 
                return false;
            if (boundry.charAt(i) != compare[i]) 
                return false;
        }
        return true;
    }

    /**
     * Returns the line without its trailing CRLF: empty for a blank line, null at end of stream. A
     * line longer than the buffer arrives over several reads.
     */
    private String readLine(ServletInputStream stream) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int bytesRead;
        do {
            bytesRead = stream.readLine(bytes, 0, bytes.length);
            if (bytesRead > 0)
                line.write(bytes, 0, bytesRead);
        } while (bytesRead == bytes.length && bytes[bytesRead - 1] != '\n');
        if (line.size() < 2) 
            return null;
        return new String(line.toByteArray(), 0, line.size() - 2, "UTF-8");
    }

    /**
     * Holds one uploaded part's filename, its content type (application/octet-stream when the part
     * gave none) and its content bytes; getContents returns the stored array itself.
     */
    public static class File {
        private String filename;
        private String contentType;
        private byte[] contents;

        public File(String filename, String contentType, byte[] contents) {
            this.filename = filename;
            this.contentType = contentType;
            this.contents = contents;
        }

        public String getFilename() {
            return filename;
        }

        public String getContentType() {
            return contentType;
        }

        public byte[] getContents() {
            return contents;
        }
    }
}
