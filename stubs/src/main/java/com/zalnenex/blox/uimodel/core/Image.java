// Stand-in for the application server's image (com.zalnenex.blox.uimodel.core). An image has no
// text, so the console prints nothing for it and keeps no source.
package com.zalnenex.blox.uimodel.core;

public class Image extends Component {
    public Image(String source) {
    }
}
