// Stand-in for the application server's Message: a message to the server console (stderr).
package com.zalnenex.util;

public class Message {
    private int level;
    private String source;
    private String text;

    public Message(int level, String source, String text) {
        this.level = level;
        this.source = source;
        this.text = text;
    }

    public Message(int level, String source, Throwable t) {
        this(level, source, String.valueOf(t));
    }

    public void send() {
        System.err.println("[" + level + "] " + source + ": " + text);
    }
}
