package app.collections;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MapUtils {

    /**
     * Returns an unmodifiable copy of the given map.
     */
    public static Map unmodifiableCopy(HashMap map) {
        // Copying first keeps later changes to the argument from showing through the returned map.
        return Collections.unmodifiableMap(new HashMap<>(map));
    }

}
