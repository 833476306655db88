/*
 * Exposes the chat message tables as a ContentProvider. A UriMatcher, filled from every ChatTable
 * value, maps each incoming URI to a table type. Each operation then chooses how to act from that
 * type: multi-row URIs act on the whole table, single-row URIs add an _id condition taken from the
 * last path segment, and limited URIs use the last segment as the query LIMIT. Writes go through
 * getDatabase and reads through the readable database. Every query, insert, delete and update ties
 * itself to ContentResolver change notifications.
 */
package com.dorvano.persistence;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.roots.BaseApplication;

@SuppressWarnings({"Singleton"})
public class Database extends ContentProvider
{
	static {
		BaseApplication.getInstance();
	}

	// URIs built from this string reach this provider only if it matches the authority the
	// provider is registered under.
	private static final String AUTHORITY = "com.dorvano.client.glasses.providers.persistence";
	private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
	public static final Uri CHAT_MESSAGE_URI = Uri.withAppendedPath(BASE_URI, "chat_message");
	public static final Uri CHAT_O2O_MESSAGE_URI = Uri.withAppendedPath(BASE_URI, ChatO2OMessageColumns.TABLE_NAME);

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Each ChatTable adds its path and code. A URI that matches nothing yields
		// UriMatcher.NO_MATCH, which matchType turns into an exception.
		for (final ChatTable table :
				ChatTable.values()) {
			URI_MATCHER.addURI(AUTHORITY, table.getTablePath(), table.getCode());
		}
	}

	public static ChatTable matchType(@NonNull final Uri uri)
	{
		// Callers never get null back: an unknown code becomes an IllegalArgumentException.
		final ChatTable type = ChatTable.fromCode(URI_MATCHER.match(uri));

		if (type == null) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return type;
	}

	// For example, .../chat_o2o_message/42 with selection "state = ?" gives "_id = 42 AND (state =
	// ?)", and a null or empty selection gives "_id = 42". A last segment that is not a number is
	// reported as an IllegalArgumentException.
	public static String appendRowIdSelection(@NonNull final Uri uri, final String selection)
	{
		final long id;
		try {
			id = ContentUris.parseId(uri);
		} catch (final NumberFormatException | UnsupportedOperationException exception) {
			throw new IllegalArgumentException("Missing row ID in URI: " + uri, exception);
		}
		// The parentheses keep an OR in the caller's selection from widening the match beyond the
		// id row.
		return ChatO2OMessageColumns._ID + " = " + id + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
	}

	private SQLiteOpenHelper openHelper;

	// Fails with NullPointerException instead of returning null when onCreate has not set the
	// helper or no writable database is available.
	public final SQLiteDatabase getDatabase()
	{
		final SQLiteOpenHelper openHelper = this.openHelper;
		final SQLiteDatabase database = (openHelper == null ? null : openHelper.getWritableDatabase());

		if (database == null) {
			throw new NullPointerException("Missing database.");
		}
		return database;
	}

	//region Life Cycle
	@Override
	public final boolean onCreate()
	{
		// Opens the database file named "Acty" at schema version 3.
		openHelper = new ChatDatabaseHelper(getContext(), "Acty", null, 3, 0);
		return true;
	}

	@Override
	public final String getType(@NonNull final Uri uri)
	{
		// Directory MIME types go to multi-row and limited URIs, and item types go to single-row
		// URIs. The table name is appended straight after the authority, with no separator.
		final ChatTable type = matchType(uri);

		switch (type) {
			case CHAT_ROOM_MESSAGE_MULTI_ROWS:
			case CHAT_CHANNEL_MESSAGE_MULTI_ROWS:
			case CHAT_ROOM_MESSAGE_MULTI_ROWS_LIMITED:
			case CHAT_CHANNEL_MESSAGE_MULTI_ROWS_LIMITED:
				return ContentResolver.CURSOR_DIR_BASE_TYPE + '/' + AUTHORITY + type.getTableName();
			case CHAT_ROOM_MESSAGE_SINGLE_ROW:
			case CHAT_CHANNEL_MESSAGE_SINGLE_ROW:
				return ContentResolver.CURSOR_ITEM_BASE_TYPE + '/' + AUTHORITY + type.getTableName();
		}
		// This should not happen.
		throw new IncompatibleClassChangeError();
	}
	//endregion

	//region Operations
	@Override
	public final Cursor query(@NonNull final Uri uri, final String[] projection, String selection, final String[] selectionArgs, final String sortOrder)
	{
		@Nullable
		final String row;
		@Nullable
		final String limit;
		final ChatTable type = matchType(uri);

		switch (type) {
			case CHAT_ROOM_MESSAGE_MULTI_ROWS:
			case CHAT_CHANNEL_MESSAGE_MULTI_ROWS:
				row = null;
				limit = null;
				break;
			case CHAT_ROOM_MESSAGE_SINGLE_ROW:
			case CHAT_CHANNEL_MESSAGE_SINGLE_ROW:
				row = ChatO2OMessageColumns._ID;
				limit = null;
				break;
			case CHAT_ROOM_MESSAGE_MULTI_ROWS_LIMITED:
			case CHAT_CHANNEL_MESSAGE_MULTI_ROWS_LIMITED:
				row = null;
				// For example, a URI ending in /20 produces LIMIT 20. The segment is passed to the
				// builder as a string, without being parsed.
				limit = uri.getLastPathSegment();
				break;
			default:
				throw new IllegalArgumentException("Unsupported query URI: " + uri);
		}
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		// parseId yields a long, so only a number is written into the where clause.
		if (row != null) {
			final long id;
			try {
				id = ContentUris.parseId(uri);
			} catch (final NumberFormatException | UnsupportedOperationException exception) {
				throw new IllegalArgumentException("Missing row ID in URI: " + uri, exception);
			}
			builder.appendWhere(row + " = " + id);
		}
		builder.setTables(type.getTableName());

		final SQLiteOpenHelper openHelper = this.openHelper;
		// Queries use the readable database, while the other operations go through getDatabase for
		// a writable one.
		final SQLiteDatabase database = openHelper == null ? null : openHelper.getReadableDatabase();

		if (database == null) {
			throw new NullPointerException("Missing database.");
		}
		final Cursor cursor = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder, limit);
		final Context context = getContext();
		final ContentResolver resolver = (context == null ? null: context.getContentResolver());

		if (resolver != null) {
			// Registering the cursor on the query URI lets it hear notifyChange calls on that URI
			// from insert, update and delete.
			cursor.setNotificationUri(resolver, uri);
		}
		return cursor;
	}

	@Override
	public final Uri insert(@NonNull final Uri uri, final ContentValues values)
	{
		Uri baseUri;
		final ChatTable type = matchType(uri);

		// Inserts are allowed only on multi-row URIs. The returned URI is the matching base URI
		// plus the new row id, for example .../chat_o2o_message/7.
		switch (type) {
			case CHAT_ROOM_MESSAGE_MULTI_ROWS:
				baseUri = CHAT_MESSAGE_URI;
				break;
			case CHAT_CHANNEL_MESSAGE_MULTI_ROWS:
				baseUri = CHAT_O2O_MESSAGE_URI;
				break;
			default:
				throw new IllegalArgumentException("Unsupported insert URI: " + uri);
		}
		// insertOrThrow raises SQLException on failure instead of returning -1, so an invalid id
		// never reaches withAppendedId.
		final long identifier = getDatabase().insertOrThrow(type.getTableName(), null, values);
		final Uri newUri = ContentUris.withAppendedId(baseUri, identifier);
		final Context context = getContext();
		final ContentResolver resolver = (context == null ? null: context.getContentResolver());

		if (resolver != null) {
			resolver.notifyChange(newUri, null);
		}
		return newUri;
	}

	@Override
	public final int delete(@NonNull final Uri uri, String selection, final String[] selectionArgs)
	{
		final ChatTable type = matchType(uri);

		// Single-row deletes narrow the caller's selection to the row id. Multi-row deletes pass
		// the selection unchanged, so a null selection deletes every row.
		switch (type) {
			case CHAT_ROOM_MESSAGE_MULTI_ROWS:
			case CHAT_CHANNEL_MESSAGE_MULTI_ROWS:
				break;
			case CHAT_ROOM_MESSAGE_SINGLE_ROW:
			case CHAT_CHANNEL_MESSAGE_SINGLE_ROW:
				selection = appendRowIdSelection(uri, selection);
				break;
			default:
				throw new IllegalArgumentException("Unsupported delete URI: " + uri);
		}
		final int rows = getDatabase().delete(type.getTableName(), selection, selectionArgs);
		final Context context = getContext();
		final ContentResolver resolver = (context == null ? null: context.getContentResolver());

		if (resolver != null) {
			// The notification is sent even when no row was deleted.
			resolver.notifyChange(uri, null);
		}
		return rows;
	}

	@Override
	public final int update(@NonNull final Uri uri, final ContentValues values, String selection, final String[] selectionArgs)
	{
		final ChatTable type = matchType(uri);

		switch (type) {
			case CHAT_ROOM_MESSAGE_MULTI_ROWS:
			case CHAT_CHANNEL_MESSAGE_MULTI_ROWS:
				break;
			case CHAT_ROOM_MESSAGE_SINGLE_ROW:
			case CHAT_CHANNEL_MESSAGE_SINGLE_ROW:
				// Single-row updates narrow the selection the same way delete does.
				selection = appendRowIdSelection(uri, selection);
				break;
			default:
				throw new IllegalArgumentException("Unsupported update URI: " + uri);
		}
		final int rows = getDatabase().update(type.getTableName(), values, selection, selectionArgs);
		final Context context = getContext();
		final ContentResolver resolver = (context == null ? null: context.getContentResolver());

		if (resolver != null) {
			resolver.notifyChange(uri, null);
		}
		return rows;
	}
	//endregion
}
