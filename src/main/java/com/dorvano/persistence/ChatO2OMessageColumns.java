/*
 * Names the chat_o2o_message table and its columns and builds the CREATE TABLE statement for them.
 * createTable runs it on the database it is given. The _ID column comes from BaseColumns and is
 * the autoincrement primary key.
 */
package com.dorvano.persistence;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;


public abstract class ChatO2OMessageColumns implements BaseColumns
{
	public static final String TABLE_NAME = "chat_o2o_message";
	public static final String AUTHOR = "author";
	public static final String DATA = "data";
	public static final String DATA_TYPE = "data_type";
	public static final String DATE = "date";
	public static final String UNIQUE_ID = "unique_id";
	public static final String ROOM = "room";
	public static final String STATE = "state";
	public static final String STATE_SYNCED = "state_synced";

	/**
	 * Every column is NOT NULL, so an insert must supply author, data, data_type, date, unique_id,
	 * room, state and state_synced, or SQLite rejects the row.
	 */
	public static void createTable(final SQLiteDatabase database)
	{
		// Basic columns
		String command = "CREATE TABLE " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ AUTHOR + " TEXT NOT NULL,"
				+ DATA + " BLOB NOT NULL,"
				+ DATA_TYPE + " INTEGER NOT NULL,"
				+ DATE + " INTEGER NOT NULL,"
				+ UNIQUE_ID + " TEXT NOT NULL";
		// Relationships
		command = command + "," + ROOM + " TEXT NOT NULL";
		// Extra columns
		command = command + "," + STATE + " INTEGER NOT NULL";
		command = command + "," + STATE_SYNCED + " INTEGER NOT NULL";
		// Completion
		command = command + ")";
		// The statement has no IF NOT EXISTS, so calling this when the table already exists throws
		// an SQLException.
		database.execSQL(command);
	}
}
