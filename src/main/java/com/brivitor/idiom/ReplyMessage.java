/*
 * Holds an id, a source string and a reply value of any type.
 */
package com.brivitor.idiom;

public class ReplyMessage {
    public String id;
    public String source;
    public Object reply;
}
