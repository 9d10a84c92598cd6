/*
 * Wraps another OpenHelper: name and write-ahead-logging calls go straight to delegate, while
 * getWritableDatabase and close throw a NullPointerException.
 */
package app.data;

import java.util.ArrayList;
import java.util.Objects;

public final class DelegatingOpenHelper implements sqlite.OpenHelper, OpenHelperProvider {
    /**
     * Must be set before getDatabaseName or setWriteAheadLoggingEnabled, which dereference it
     * without a check.
     */
    public sqlite.OpenHelper delegate;
    public UnusedDatabase databaseRef;

    // Always fails: no usable database is held here.
    @Override
    public sqlite.Database getWritableDatabase() {
        // Throws when databaseRef is null; otherwise throw null raises a NullPointerException too,
        // so callers see the same exception either way.
        Objects.requireNonNull(databaseRef);
        throw null;
    }

    @Override
    public sqlite.OpenHelper getOpenHelper() {
        return delegate;
    }

    public static final class UnusedDatabase implements sqlite.Database {
    }

    public static class PendingStatement implements sqlite.Statement {
        public String sql;
        public ArrayList<Object> bindArgs;
    }

    // Always fails: no usable database is held here.
    @Override
    public void close() {
        throw null;
    }

    @Override
    public String getDatabaseName() {
        return delegate.getDatabaseName();
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        delegate.setWriteAheadLoggingEnabled(enabled);
    }

    
}
