/*
 * A saved page entry: a display title and its URL as text.
 */
package com.brivitor.idiom;

public class Bookmark {
    public String title;
    public String url;
}
