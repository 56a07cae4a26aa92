/*
 * The envelope that MessageBridge.sendMessage serializes: a type, args and the source tag "er".
 */
package com.brivitor.idiom;

public class OutgoingMessage {
    public String type;
    public Object args;
    public String source;
}
