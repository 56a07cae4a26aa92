/*
 * Empty final class whose only constructor is the implicit no-argument one.
 */
package app.collections;

public final class ReservedHolder {}
