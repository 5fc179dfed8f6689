// Stand-in for the application server's static text, optionally a link (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

public class Static extends Component {
    private ClientLink link;

    public Static() {
        this("");
    }

    public Static(String title) {
        setTitle(title);
    }

    /** @param link the window a click on the text opens, null for plain text */
    public void setClientLink(ClientLink link) {
        this.link = link;
    }

    /** The console prints no layout. */
    public void setHeight(int height) {
    }

    /** The console prints no layout. */
    public void setWidth(int width) {
    }

    protected String describe() {
        return link == null ? title : title + " -> " + link;
    }
}
