/*
 * Holds a single string field, then, with no other state or behavior.
 */
package com.brivitor.idiom;

public class Conditional {
    public String then;
}
