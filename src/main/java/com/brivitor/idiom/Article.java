package com.brivitor.idiom;

import java.net.URL;
import java.util.ArrayList;

/**
 * An article, held as an ordered list of sentences. The reading screen holds its text as blocks
 * instead, with the title, the URL that names the source (book: or data:) and its language.
 */
public class Article {
    public ArrayList<Sentence> sentences;
    public String title;
    public Block[] blocks;
    public URL url;
    public String lang;
}
