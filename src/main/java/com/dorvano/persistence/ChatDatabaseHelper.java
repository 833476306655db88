/*
 * Creates and migrates an SQLite chat schema through Android's SQLiteOpenHelper callbacks, with
 * the integer variant choosing the behaviour. Variant 0 builds the chat_message table and the
 * ChatO2OMessageColumns table, then upgrades them step by step. Variant 1 empties the database on
 * downgrade, and other variants leave creation and upgrade as no-ops.
 */
package com.dorvano.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvano.logs.Logger;

public final class ChatDatabaseHelper extends SQLiteOpenHelper {
  public final int variant;

  public ChatDatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory cursorFactory, final int version, final int variant) {
    super(context, name, cursorFactory, version);
    this.variant = variant;
  }

  private final void createTables(final SQLiteDatabase sqLiteDatabase) {
  }
  
  private final void upgradeTables(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
  }
  
  @Override
  public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
    if (this.variant == 0) {
      // New databases get quote_id here, so they end with the same chat_message columns as one
      // upgraded from version 2.
      sqLiteDatabase.execSQL(new StringBuilder().append("CREATE TABLE chat_message(_id INTEGER PRIMARY KEY AUTOINCREMENT,company_code TEXT NOT NULL,data BLOB NOT NULL,data_type INTEGER NOT NULL,date INTEGER NOT NULL,unique_id TEXT NOT NULL,recipient TEXT,sender TEXT,should_update_state_on_server INTEGER NOT NULL,state INTEGER NOT NULL,user_code TEXT NOT NULL,quote_id TEXT").append(")").toString());
      ChatO2OMessageColumns.createTable(sqLiteDatabase);
    }
  }
  
  @Override
  public void onDowngrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
    if (this.variant != 1) {
      // SQLiteOpenHelper's default downgrade throws SQLiteException, so for every variant except
      // 1, opening a file with a higher version fails.
      super.onDowngrade(sqLiteDatabase, oldVersion, newVersion);
      return;
    }
    // Drops every schema object except SQLite's own autoincrement bookkeeping table.
    try (Cursor cursor = sqLiteDatabase.query("sqlite_master", new String[]{"type", "name"}, null, null, null, null, null)) {
      while (cursor.moveToNext()) {
        final String type = cursor.getString(0);
        final String objectName = cursor.getString(1);
        if (!"sqlite_sequence".equals(objectName)) {
          // Dropping a table also drops its indexes, so later DROP INDEX statements for them rely
          // on IF EXISTS; a failing statement is only logged and the loop continues.
          final String sql = "DROP " + type + " IF EXISTS " + objectName;
          try {
            sqLiteDatabase.execSQL(sql);
          } catch (SQLException e) {
            Logger.logError("SADatabaseProvider", "Error executing " + sql, e);
          }
        }
      }
    }
  }
  
  @Override
  public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
    if (this.variant == 0) {
      int version = oldVersion;
      // Steps fall through: oldVersion 1 creates the ChatO2OMessageColumns table, becomes 2 and
      // then also gets quote_id; oldVersion 2 gets only quote_id; any other value changes nothing.
      if (version == 1) {
        ChatO2OMessageColumns.createTable(sqLiteDatabase);
        version = 2;
      }
      if (version == 2) {
        sqLiteDatabase.execSQL("ALTER TABLE chat_message ADD COLUMN quote_id TEXT");
      }
    }
  }
}
