/*
 * One span of a sentence: its surface string and a nullable vocab flag.
 */
package com.brivitor.idiom;

public class Span {
    public String surface;
    public Boolean vocab;
}
