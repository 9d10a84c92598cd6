/*
 * Manages name/value rows in the settingsRecords table through Room. It can insert, update by id,
 * delete one name or all rows, and look up by name. Two adapters and two shared statements are
 * built once in the constructor and reused by the methods. Every method asserts it is off the main
 * thread. Writes run in a transaction that rolls back on failure. The lookup closes its cursor and
 * releases its query in finally.
 */
package records;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import app.data.InsertStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import app.data.UpdateStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import entities.SettingsRecord;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SettingsStore implements SettingsDao {

	public final RoomDatabase database;

	public final InsertStatement<SettingsRecord> insertAdapter;

	public final UpdateStatement<SettingsRecord> updateAdapter;

	public final SharedSQLiteStatement deleteByNameStatement;

	public final SharedSQLiteStatement deleteAll;

	public SettingsStore(RoomDatabase database) {
		this.database = database;
		this.insertAdapter = new InsertStatement<SettingsRecord>(database) {
			@Override
			public void bind(SupportSQLiteStatement statement, SettingsRecord settingsRecord) {
				statement.bindLong(1, settingsRecord.id);
				String name = settingsRecord.name;
				if (name == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, name);
				}
				String value = settingsRecord.value;
				if (value == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, value);
				}
			}

			@Override
			public String createQuery() {
				// nullif(?, 0) lets an id of 0 receive a new rowid. OR REPLACE overwrites a row
				// that already has the given id.
				return "INSERT OR REPLACE INTO `settingsRecords` (`id`,`name`,`value`) VALUES (nullif(?, 0),?,?)";
			}
		};
		this.updateAdapter = new UpdateStatement<SettingsRecord>(database) {
			@Override
			public void bind(SupportSQLiteStatement statement, SettingsRecord settingsRecord) {
				statement.bindLong(1, settingsRecord.id);
				String name = settingsRecord.name;
				if (name == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, name);
				}
				String value = settingsRecord.value;
				if (value == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, value);
				}
				// The fourth placeholder is the WHERE id. Binding the same id into SET keeps the
				// row's key unchanged.
				statement.bindLong(4, settingsRecord.id);
			}

			@Override
			public String createQuery() {
				// OR ABORT makes a constraint violation throw. An id that matches no row updates
				// nothing and does not throw.
				return "UPDATE OR ABORT `settingsRecords` SET `id` = ?,`name` = ?,`value` = ? WHERE `id` = ?";
			}
		};
		this.deleteByNameStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				return "DELETE FROM settingsRecords WHERE name = ?";
			}
		};
		this.deleteAll = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				return "DELETE FROM settingsRecords";
			}
		};
	}

	@Override
	public void insert(SettingsRecord settingsRecord) {
		this.database.assertNotMainThread();
		this.database.assertNotSuspendingTransaction();
		this.database.beginTransaction();
		try {
			this.insertAdapter.insert(settingsRecord);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public void update(SettingsRecord settingsRecord) {
		this.database.assertNotMainThread();
		this.database.assertNotSuspendingTransaction();
		this.database.beginTransaction();
		try {
			this.updateAdapter.update(settingsRecord);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public void deleteByName(String name) {
		this.database.assertNotMainThread();
		// Parameters are bound before the transaction starts, and the same statement is released
		// on both exit paths.
		SupportSQLiteStatement statement = this.deleteByNameStatement.acquire();
		if (name == null) {
			// A null name binds NULL, which matches no row, so nothing is deleted.
			statement.bindNull(1);
		} else {
			statement.bindString(1, name);
		}
		this.database.assertNotSuspendingTransaction();
		this.database.beginTransaction();
		try {
			statement.executeUpdateDelete();
			this.database.setTransactionSuccessful();
		} catch (Throwable e) {
			this.database.endTransaction();
			this.deleteByNameStatement.release(statement);
			throw e;
		}
		this.database.endTransaction();
		this.deleteByNameStatement.release(statement);
	}

	@Override
	public void clear() {
		this.database.assertNotMainThread();
		// clear follows the same acquire, transact and release order as deleteByName, but it binds
		// no parameter.
		SupportSQLiteStatement statement = this.deleteAll.acquire();
		this.database.assertNotSuspendingTransaction();
		this.database.beginTransaction();
		try {
			statement.executeUpdateDelete();
			this.database.setTransactionSuccessful();
		} catch (Throwable e) {
			this.database.endTransaction();
			this.deleteAll.release(statement);
			throw e;
		}
		this.database.endTransaction();
		this.deleteAll.release(statement);
	}

	@Override
	public SettingsRecord findByName(String name) {
		// LIMIT 1 without ORDER BY means the query does not define which row comes back when names
		// repeat.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM settingsRecords WHERE name = ? LIMIT 1", 1);
		if (name == null) {
			// A null name matches no row, so the result is null.
			query.bindNull(1);
		} else {
			query.bindString(1, name);
		}
		this.database.assertNotMainThread();
		SettingsRecord result = null;
		Cursor cursor = DBUtil.query(this.database, query, false, null);
		try {
			int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
			int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
			int valueColumn = CursorUtil.getColumnIndexOrThrow(cursor, "value");
			if (cursor.moveToFirst()) {
				String value = null;
				String storedName = cursor.isNull(nameColumn) ? null : cursor.getString(nameColumn);

				if (!cursor.isNull(valueColumn)) {
					value = cursor.getString(valueColumn);
				}

				result = new SettingsRecord(storedName, value);
				// The id is set after construction because the constructor takes only name and
				// value.
				result.id = cursor.getLong(idColumn);
			}
			return result;
		} finally {
			cursor.close();
			query.release();
		}
	}
}
