/*
 * An action name with a list of checks, each pairing an inflected form with its context.
 */
package com.brivitor.idiom;

import java.util.ArrayList;

public class CheckAction {
    public String action;
    public ArrayList<Check> checks;

    public static class Check {
        public String inflected;
        public String context;
    }
}
