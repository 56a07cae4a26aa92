/*
 * A plain holder with no checks: EpubBook fills both fields and BookLoader reads them.
 */
package com.brivitor.idiom;

/**
 * One paragraph or heading of the reading screen: the element's tag ("p", "h1" ... "h6") and its
 * text. Each block is one row of the reader.
 */
public class Block {
    public String tag;
    public String text;
}
