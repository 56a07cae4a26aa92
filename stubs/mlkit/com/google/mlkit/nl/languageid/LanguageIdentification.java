/*
 * Stand-in for ML Kit language identification (not served here). getClient() gives an identifier
 * that hands the text on to the optimaize language-detector.
 */
package com.google.mlkit.nl.languageid;

public class LanguageIdentification {
  public static LanguageIdentifier getClient() {
    return new LanguageIdentifier();
  }
}
