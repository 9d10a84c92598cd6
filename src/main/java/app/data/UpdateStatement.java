package app.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * A {@link SharedSQLiteStatement} that acts on one single entity of a certain type.
 *
 */
public abstract class UpdateStatement<T> extends SharedSQLiteStatement {

    public UpdateStatement(RoomDatabase database) {
        super(database);
    }

    /**
     * Binds the arguments of the statement for the given entity.
     */
    public abstract void bind(SupportSQLiteStatement statement, T entity);

    /**
     * Executes the statement on the given entity.
     *
     * @return the number of rows affected
     */
    public final int update(T entity) {
        // The finally block always releases the acquired statement, even when bind or execute
        // throws.
        SupportSQLiteStatement statement = this.acquire();

        int count;
        try {
            this.bind(statement, entity);
            // Returns the row count from executeUpdateDelete, or 0 when nothing matched.
            count = statement.executeUpdateDelete();
        } finally {
            this.release(statement);
        }

        return count;
    }
}
