/*
 * Stores rows in the reactiveFiles table through Room and counts rows that share a content hash.
 * The insert adapter is built once in the constructor and reused. Each call asserts it is off the
 * main thread.
 */
package records;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import app.data.InsertStatement;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.DBUtil;
import entities.ReactiveFile;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ReactiveFileStore implements ReactiveFileDao {

	public final RoomDatabase database;

	public final InsertStatement<ReactiveFile> insertAdapter;

	public ReactiveFileStore(RoomDatabase database) {
		this.database = database;
		this.insertAdapter = new InsertStatement<ReactiveFile>(database) {
			@Override
			public void bind(SupportSQLiteStatement statement, ReactiveFile reactiveFile) {
				// id 0 turns into NULL, so a new id is assigned
				statement.bindLong(1, 0L);
				String contentHash = reactiveFile.contentHash;
				if (contentHash == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, contentHash);
				}
				// type is bound as a long into the third placeholder.
				statement.bindLong(3, reactiveFile.type);
			}

			@Override
			public String createQuery() {
				return "INSERT OR REPLACE INTO `reactiveFiles` (`id`,`contentHash`,`type`) VALUES (nullif(?, 0),?,?)";
			}
		};
	}

	@Override
	public void insert(ReactiveFile reactiveFile) {
		this.database.assertNotMainThread();
		this.database.assertNotSuspendingTransaction();
		// The insert runs in its own transaction and rolls back if the adapter throws.
		this.database.beginTransaction();
		try {
			this.insertAdapter.insert(reactiveFile);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public int countByHash(String contentHash) {
		int count = 0;
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM reactiveFiles WHERE contentHash = ?", 1);
		// A null hash binds NULL, and `contentHash = NULL` matches no row in SQL, so the count
		// comes out 0.
		if (contentHash == null) {
			query.bindNull(1);
		} else {
			query.bindString(1, contentHash);
		}
		this.database.assertNotMainThread();
		Cursor cursor = DBUtil.query(this.database, query, false, null);
		try {
			if (cursor.moveToFirst()) {
				// Stays 0 when the cursor is empty.
				count = cursor.getInt(0);
			}
			return count;
		} finally {
			cursor.close();
			query.release();
		}
	}
}
