/*
 * Carries a single string field, doclang, with no other state or behavior.
 */
package com.brivitor.idiom;

public class DocumentInfo {
    public String doclang;
}
