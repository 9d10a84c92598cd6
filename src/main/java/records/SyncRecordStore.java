/*
 * Persists rows of url, method, body, headers and content hash in the syncRecords table through
 * Room. It supports insert, delete by id, count, a bounded page by id, and clearing the table. The
 * statements are built once in the constructor and shared by the methods. Each method asserts it
 * is off the main thread. Writes run in transactions. Reads close their cursor and release their
 * query in finally.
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
import entities.SyncRecord;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class SyncRecordStore implements SyncRecordDao {

	public final RoomDatabase database;

	public final InsertStatement<SyncRecord> insertAdapter;

	/**
	 * Holds a DELETE statement, which delete() runs through the adapter's update call.
	 */
	public final UpdateStatement<SyncRecord> deleteAdapter;

	public final SharedSQLiteStatement deleteAll;

	public SyncRecordStore(RoomDatabase database) {
		this.database = database;
		this.insertAdapter = new InsertStatement<SyncRecord>(database) {
			@Override
			public void bind(SupportSQLiteStatement statement, SyncRecord syncRecord) {
				statement.bindLong(1, syncRecord.id);
				String url = syncRecord.url;
				if (url == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, url);
				}
				String method = syncRecord.method;
				if (method == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, method);
				}
				String body = syncRecord.body;
				if (body == null) {
					statement.bindNull(4);
				} else {
					statement.bindString(4, body);
				}
				String headers = syncRecord.headers;
				if (headers == null) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, headers);
				}
				String contentHash = syncRecord.contentHash;
				if (contentHash == null) {
					statement.bindNull(6);
				} else {
					statement.bindString(6, contentHash);
				}
			}

			@Override
			public String createQuery() {
				// An id of 0 becomes NULL through nullif, so SQLite assigns a new id. A nonzero id
				// replaces the row with that id.
				return "INSERT OR REPLACE INTO `syncRecords` (`id`,`url`,`method`,`body`,`headers`,`contentHash`) VALUES (nullif(?, 0),?,?,?,?,?)";
			}
		};
		this.deleteAdapter = new UpdateStatement<SyncRecord>(database) {
			@Override
			public void bind(SupportSQLiteStatement statement, SyncRecord syncRecord) {
				// Only the id is bound; the other fields of the record do not affect which row is
				// removed.
				statement.bindLong(1, syncRecord.id);
			}

			@Override
			public String createQuery() {
				return "DELETE FROM `syncRecords` WHERE `id` = ?";
			}
		};
		this.deleteAll = new SharedSQLiteStatement(database) {@Override public String createQuery() {
			return "DELETE FROM syncRecords";
		}};
	}

	@Override
	public int getCount() {
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM syncRecords", 0);
		this.database.assertNotMainThread();
		int result = 0;
		Cursor cursor = DBUtil.query(this.database, query, false, null);
		try {
			if (cursor.moveToFirst()) {
				// Stays 0 when no row is returned.
				result = cursor.getInt(0);
			}
			return result;
		} finally {
			cursor.close();
			query.release();
		}
	}

	@Override
	public List<SyncRecord> listAfter(long id, int limit) {
		// Returns the rows with ids above the given id, highest first, capped at limit. With ids 1
		// to 10, id 3 and limit 4, the result is 10, 9, 8, 7. A negative limit means no cap in
		// SQLite.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM syncRecords WHERE id > ? ORDER BY id DESC LIMIT ?", 2);
		query.bindLong(1, id);
		query.bindLong(2, limit);
		this.database.assertNotMainThread();
		Cursor cursor = DBUtil.query(this.database, query, false, null);
		try {
			int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
			int urlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "url");
			int methodColumn = CursorUtil.getColumnIndexOrThrow(cursor, "method");
			int bodyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "body");
			int headersColumn = CursorUtil.getColumnIndexOrThrow(cursor, "headers");
			int contentHashColumn = CursorUtil.getColumnIndexOrThrow(cursor, "contentHash");

			// The list is presized from the cursor's row count.
			ArrayList<SyncRecord> list = new ArrayList<>(cursor.getCount());
			// The cursor starts before the first row, so moveToNext visits each row once. An empty
			// result gives an empty list.
			while (cursor.moveToNext()) {
				String contentHash = null;
				String url = cursor.isNull(urlColumn) ? null : cursor.getString(urlColumn);
				String method = cursor.isNull(methodColumn) ? null : cursor.getString(methodColumn);
				String body = cursor.isNull(bodyColumn) ? null : cursor.getString(bodyColumn);
				String headers = cursor.isNull(headersColumn) ? null : cursor.getString(headersColumn);
				if (!cursor.isNull(contentHashColumn)) {
					contentHash = cursor.getString(contentHashColumn);
				}

				SyncRecord syncRecord = new SyncRecord(url, method, body, headers, contentHash);
				// The id is assigned after construction because the constructor does not take it.
				syncRecord.id = cursor.getLong(idColumn);
				list.add(syncRecord);
			}
			return list;
		} finally {
			cursor.close();
			query.release();
		}
	}

	@Override
	public void insert(SyncRecord syncRecord) {
		this.database.assertNotMainThread();
		this.database.assertNotSuspendingTransaction();
		this.database.beginTransaction();
		try {
			this.insertAdapter.insert(syncRecord);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public void delete(SyncRecord syncRecord) {
		this.database.assertNotMainThread();
		this.database.assertNotSuspendingTransaction();
		this.database.beginTransaction();
		try {
			// Runs the DELETE by id inside a transaction that rolls back if it throws.
			this.deleteAdapter.update(syncRecord);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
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
