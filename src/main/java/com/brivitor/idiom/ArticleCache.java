package com.brivitor.idiom;

/**
 * Held by IdiomActivity and read nowhere in the app; it has no members.
 */
public class ArticleCache {
}
