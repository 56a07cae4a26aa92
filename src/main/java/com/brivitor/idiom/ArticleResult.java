/*
 * Wraps one Article so that an import can fill it in after construction; the reference itself
 * never changes.
 */
package com.brivitor.idiom;

/**
 * The article that an import fills in: Session.importText sets its language once the text's
 * language is told.
 */
public class ArticleResult {
    public final Article article;

    public ArticleResult(Article article) {
        this.article = article;
    }
}
