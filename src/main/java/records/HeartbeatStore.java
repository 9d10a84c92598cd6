/*
 * Reads and writes the heartbeats table through Room. The constructor builds an insert-or-replace
 * adapter and a shared delete statement once, and the methods reuse them. Every method first
 * asserts it is off the main thread. Writes run inside a transaction. Reads acquire a pooled
 * query, walk a cursor, and close and release both in finally.
 */
package records;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import app.data.InsertStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import entities.HeartbeatRecord;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class HeartbeatStore implements HeartbeatDao {

	public final RoomDatabase database;

	public final InsertStatement<HeartbeatRecord> insertAdapter;

	public final SharedSQLiteStatement deleteAll;

	public HeartbeatStore(RoomDatabase database) {
		this.database = database;

		this.insertAdapter = new InsertStatement<HeartbeatRecord>(database) {
			@Override
			public void bind(SupportSQLiteStatement statement, HeartbeatRecord heartbeat) {
				statement.bindLong(1, heartbeat.id);
				String nonce = heartbeat.nonce;
				if (nonce == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, nonce);
				}
				statement.bindLong(3, heartbeat.timestamp);
			}

			@Override
			public String createQuery() {
				// nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid. A
				// nonzero id replaces any existing row with that id because of OR REPLACE.
				return "INSERT OR REPLACE INTO `heartbeats` (`id`,`nonce`,`timestamp`) VALUES (nullif(?, 0),?,?)";
			}
		};
		this.deleteAll = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				return "DELETE FROM heartbeats";
			}
		};
	}

	@Override
	public long getCount() {
		// Stays 0 if the cursor yields no row.
		long count = 0L;
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM heartbeats", 0);
		this.database.assertNotMainThread();
		Cursor cursor = DBUtil.query(this.database, query, false, null);
		try {
			if (cursor.moveToFirst()) {
				count = cursor.getLong(0);
			}
			return count;
		} finally {
			cursor.close();
			// Returns the query to Room's pool, so it must not be used after this line.
			query.release();
		}
	}

	@Override
	public void insert(HeartbeatRecord heartbeat) {
		this.database.assertNotMainThread();
		this.database.assertNotSuspendingTransaction();
		this.database.beginTransaction();
		try {
			this.insertAdapter.insert(heartbeat);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public HeartbeatRecord findLatestBefore(long timestamp) {
		// Picks the highest id among rows at or before the timestamp, not the greatest timestamp.
		// With rows (id 1, ts 50) and (id 2, ts 40), a call with 60 returns id 2.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM heartbeats WHERE timestamp <= ? ORDER BY id DESC LIMIT 1", 1);
		query.bindLong(1, timestamp);
		this.database.assertNotMainThread();

		HeartbeatRecord result = null;
		Cursor cursor = DBUtil.query(this.database, query, false, null);
		try {
			// Indices are looked up by name, so the column order of SELECT * does not matter; a
			// missing column throws.
			int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
			int nonceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "nonce");
			int timestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");

			if (cursor.moveToFirst()) {
				String nonce = null;
				if (!cursor.isNull(nonceColumn)) {
					nonce = cursor.getString(nonceColumn);
				}
				// The id is assigned after construction because the constructor takes only nonce
				// and timestamp.
				result = new HeartbeatRecord(nonce, cursor.getLong(timestampColumn));
				result.id = cursor.getLong(idColumn);
			}
			// null when no row matches.
			return result;
		} finally {
			cursor.close();
			query.release();
		}
	}

	@Override
	public void clear() {
		this.database.assertNotMainThread();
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
}
