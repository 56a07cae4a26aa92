/*
 * Orders strings by String.compareTo, by UTF-16 code unit, so "B" sorts before "a".
 */
package com.brivitor.idiom;

import java.util.Comparator;

public class StringOrderComparator implements Comparator {

    public StringOrderComparator(NewsActivity activity) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        return ((String)o1).compareTo((String) o2);
    }

}
