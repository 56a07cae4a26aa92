/*
 * Wraps the ordered list of Bookmark entries in a single object.
 */
package com.brivitor.idiom;

import java.util.ArrayList;

public class BookmarkList {
    public ArrayList<Bookmark> bookmarks;

}
