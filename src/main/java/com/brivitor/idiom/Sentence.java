/*
 * A sentence as its ordered list of spans; Article holds these.
 */
package com.brivitor.idiom;

import java.util.ArrayList;

public class Sentence {
    public ArrayList<Span> spans;
}
