/*
 * Plain fields with no logic, so Gson fills them by name from the stored JSON.
 */
package com.brivitor.idiom;

/**
 * Where the reader was: the first visible block and how many pixels of it lay above the top. It
 * is stored as JSON under "book_position_<host>".
 */
public class ReadingPosition {
    public int block;
    public int pixels;
}
