package app.data;

import android.annotation.SuppressLint;
import android.content.Context;

import migration.MigrationSpec;
import sqlite.OpenHelper;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * A Configurations class to create a Database.
 */
public class DatabaseConfig {
    public final OpenHelper.Factory openHelperFactory;
    public final Context context;
    public final String name;
    public final List<Database.MigrationCallback> migrations;
    public final boolean allowMainThreadQueries;

    /**
     * The schema version the database is opened at.
     */
    public final int version;

    public final Executor queryExecutor;

    public final Executor transactionExecutor;
    public final boolean multiInstanceInvalidation;
    public final boolean allowMigration;
    public final boolean forbidDowngrade;
    public final Database.MigrationContainer migrationContainer;
    public final List<Object> typeConverters;
    public final List<MigrationSpec> autoMigrations;

    @SuppressLint("LambdaLast")
    public DatabaseConfig(Context context, String name, OpenHelper.Factory openHelperFactory,
                          Database.MigrationContainer migrationContainer, List migrations, boolean allowMainThreadQueries,
                          int version, Executor queryExecutor,
                          Executor transactionExecutor, boolean multiInstanceInvalidation, boolean allowMigration,
                          boolean forbidDowngrade, Set set, String s,
                          File file, Callable callable, List typeConverters, List autoMigrations) {
        this.openHelperFactory = openHelperFactory;
        this.context = context;
        this.name = name;
        this.migrationContainer = migrationContainer;
        this.migrations = migrations;
        this.allowMainThreadQueries = allowMainThreadQueries;
        this.version = version;
        this.queryExecutor = queryExecutor;
        this.transactionExecutor = transactionExecutor;
        this.multiInstanceInvalidation = multiInstanceInvalidation;
        this.allowMigration = allowMigration;
        this.forbidDowngrade = forbidDowngrade;
        // If no value is provided for type converters just set it to an empty list.
        this.typeConverters = typeConverters == null ? Collections.emptyList() : typeConverters;
        // If no value is provided for auto migration specs just set it to an empty list.
        this.autoMigrations = autoMigrations == null ? Collections.emptyList() : autoMigrations;
    }

    /**
     * Returns false for a downgrade while downgrades are forbidden; otherwise whether
     * migration is allowed.
     *
     * @param oldVersion The old database version
     * @param newVersion The new database version
     */
    public boolean canMigrate(int oldVersion, int newVersion) {
        // With downgrades forbidden, canMigrate(3, 2) is false. Equal or rising versions, such as
        // (2, 3), return allowMigration.
        if (oldVersion > newVersion && forbidDowngrade) {
            return false;
        }
        return allowMigration;
    }
}
