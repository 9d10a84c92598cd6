package app.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * <p>
 * The order and the number of bindings in the bind() method MUST match the order and the number of
 * question marks in the insert query.
 */
public abstract class InsertStatement<T> extends SharedSQLiteStatement {

    public InsertStatement(RoomDatabase database) {
        super(database);
    }

    /**
     * Binds the arguments of the INSERT statement for the given entity.
     */
    public abstract void bind(SupportSQLiteStatement statement, T entity);

    /**
     * Executes the insert statement for the given entity.
     */
    public final void insert(T entity) {
        // The finally block always releases the acquired statement, even when bind or execute
        // throws.
        SupportSQLiteStatement statement = this.acquire();

        try {
            this.bind(statement, entity);
            // The returned row id is discarded.
            statement.executeInsert();
        } finally {
            this.release(statement);
        }

    }

}
