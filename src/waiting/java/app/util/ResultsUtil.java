/*
 * Reads a Boolean by int key from a BooleanStore, throwing NullPointerException with fieldName as
 * the message when the value is null.
 */
package app.util;

import datastore.DataStore.BooleanStore;
import java.util.Objects;

public final class ResultsUtil {
    public static boolean readBooleanOrFail(BooleanStore store, int key, String fieldName) {
        Boolean value = store.get(key);
        Objects.requireNonNull(value, fieldName);
        return value;
    }
}
