/*
 * Static helpers: a cached logger lookup, lenient %s formatting, null-tolerant equality, and a
 * null check over an array prefix. getLogger keeps its cache in a static field and only touches it
 * under the Strings class lock. The other three methods share no state.
 */
package app.collections;

public final class Strings {
    /**
     * Created lazily on the first getLogger call, and only while the Strings class lock is held.
     */
    public static u1.InstanceCache cache;

    public static EventLogger getLogger(String str) {
        EventLogger logger;
        synchronized (Strings.class) {
            Boolean bool = Boolean.TRUE;
            Integer num = 1;
            if (bool != null && num != null) {
                // The flag is always true and the event type always 1, so options built here
                // differ only by str.
                FirelogOptions options = new FirelogOptions(str, true, num.intValue());
                // One logger is cached per set of options
                synchronized (Strings.class) {
                    // The nested synchronized block re-enters a lock already held, which Java
                    // permits. The null check then creates the cache only once.
                    if (cache == null) {
                        cache = new u1.InstanceCache(1);
                    }
                    logger = (EventLogger) cache.get(options);
                }
            } else {
                StringBuilder sb = new StringBuilder();
                if (bool == null) {
                    sb.append(" enableFirelog");
                }
                if (num == null) {
                    sb.append(" firelogEventType");
                }
                String valueOf = String.valueOf(sb);
                throw new IllegalStateException(new StringBuilder(valueOf.length() + 28).append("Missing required properties:").append(valueOf).toString());
            }
        }
        return logger;
    }

    /**
     * Replaces each %s in str, left to right, with the next argument's string form. Extra %s stay
     * as literal text, and extra arguments go in a trailing bracket list. For example, ("a=%s
     * b=%s", 1) gives "a=1 b=%s", and ("v=%s", 1, 2, 3) gives "v=1 [2, 3]". The caller's array is
     * overwritten in place with the converted strings.
     */
    public static String formatMessage(@javax.annotation.CheckForNull String str, @javax.annotation.CheckForNull Object... objArr) {
        Object text;
        int i = 0;
        int i2 = 0;
        int length;
        // Null is allowed for both: the template reads as "null", and the array as one null argument.
        str = String.valueOf(str);
        if (objArr == null) {
            objArr = new Object[] {null};
        }
        while (true) {
            length = objArr.length;
            if (i2 >= length) {
                break;
            }
            Object obj = objArr[i2];
            if (obj == null) {
                text = "null";
            } else {
                // A toString that throws is replaced by "<className@hexIdentity threw
                // ExceptionClass>", and the exception is logged at WARNING instead of being
                // rethrown.
                try {
                    text = obj.toString();
                } catch (Exception e) {
                    String name = obj.getClass().getName();
                    String hexString = Integer.toHexString(java.lang.System.identityHashCode(obj));
                    text = new StringBuilder(name.length() + 1 + String.valueOf(hexString).length()).append(name).append('@').append(hexString).toString();
                    java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.google.common.base.Strings");
                    java.util.logging.Level level = java.util.logging.Level.WARNING;
                    String valueOf = String.valueOf(text);
                    logger.logp(level, "com.google.common.base.Strings", "lenientToString", valueOf.length() != 0 ? "Exception during lenientFormat for ".concat(valueOf) : new String("Exception during lenientFormat for "), (java.lang.Throwable) e);
                    String name2 = e.getClass().getName();
                    text = new StringBuilder(String.valueOf(text).length() + 9 + name2.length()).append("<").append(text).append(" threw ").append(name2).append(">").toString();
                }
            }
            objArr[i2] = text;
            i2++;
        }
        // Capacity allows 16 characters per argument plus the template length; the builder grows
        // if that is too small.
        StringBuilder sb = new StringBuilder(length * 16 + str.length());
        int indexOf = str.indexOf("%s");
        int i3 = 0;
        while (true) {
            length = objArr.length;
            if (i >= length || indexOf == -1) {
                break;
            }
            sb.append((CharSequence) str, i3, indexOf);
            sb.append(objArr[i]);
            i3 = indexOf + 2;
            i++;
            indexOf = str.indexOf("%s", i3);
        }
        sb.append((CharSequence) str, i3, str.length());
        // i < length holds only when arguments outnumber placeholders.
        if (i < length) {
            sb.append(" [");
            sb.append(objArr[i]);
            for (int i4 = i + 1; i4 < objArr.length; i4++) {
                sb.append(", ");
                sb.append(objArr[i4]);
            }
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * True when both are null or are the same reference. Otherwise obj.equals decides, and a null
     * obj with a non-null obj2 gives false.
     */
    public static boolean equalsNullable(@javax.annotation.CheckForNull Object obj, @javax.annotation.CheckForNull Object obj2) {
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }

    /**
     * Checks only indexes 0 to i-1 and returns the same array. A null at index 2 throws
     * NullPointerException("at index 2"). If i is above the array length and no null is found
     * first, the loop fails with ArrayIndexOutOfBoundsException.
     */
    public static Object[] checkElementsNotNull(Object[] objArr, int i) {
        for (int i2 = 0; i2 < i; i2++) {
            if (objArr[i2] == null) {
                throw new NullPointerException(new StringBuilder(20).append("at index ").append(i2).toString());
            }
        }
        return objArr;
    }
}
