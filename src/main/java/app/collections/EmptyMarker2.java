/*
 * A final class with no fields, constructors or methods of its own.
 */
package app.collections;

public final class EmptyMarker2 {
}
