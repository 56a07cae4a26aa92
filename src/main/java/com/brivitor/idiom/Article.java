package com.brivitor.idiom;

import java.util.ArrayList;

/**
 * An article, held as an ordered list of sentences.
 */
public class Article {
    public ArrayList<Sentence> sentences;
}
