package app.data;

import sqlite.OpenHelper;

/**
 * Gives access to the OpenHelper behind a database.
 */
public interface OpenHelperProvider {
    /**
     * Returns the open helper instance.
     *
     * @return The {@code OpenHelper} instance.
     */
    OpenHelper getOpenHelper();
}
