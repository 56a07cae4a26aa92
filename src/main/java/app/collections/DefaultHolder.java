/*
 * Lazily creates one shared DefaultHolder. The synchronized method and the inner block both lock
 * DefaultHolder.class, so concurrent first calls create only one instance.
 */
package app.collections;

public final class DefaultHolder {
    public static DefaultHolder holder;

    public static synchronized DefaultHolder getInstance() {
        DefaultHolder defaultHolder;
        synchronized (DefaultHolder.class) {
            if (holder == null) {
                holder = new DefaultHolder();
            }
            defaultHolder = holder;
        }
        return defaultHolder;
    }
}
