/*
 * Stores a local history of API calls in an SQLite table and reads it back. Callers must set the
 * static context with setContext before constructing the helper. Each insert takes the request
 * fields from the LogRecord, while the card UID, session ID and terminal responses come from
 * shared transient state at insert time. Reads return the newest 50 rows by timestamp. Insert and
 * read errors are logged, not thrown, and both of those methods close the database when they
 * finish.
 */
package com.brirarix.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirarix.models.LogRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * The constructor passes this to SQLiteOpenHelper, so it must be set before the first DBHelper
     * is created.
     */
    public static Context appContext = null;
    public static final String DB_NAME = "NEXTLINK_DB";
    /**
     * Raising this makes onUpgrade drop and recreate the table, which discards every stored log.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String HISTORY_LOG_TABLE_NAME = "HISTORY_LOG";
    public static final String HISTORY_LOG_ID = "HISTORY_LOG_ID";
    public static final String HISTORY_LOG_API_NAME = "API_NAME";
    public static final String HISTORY_LOG_API_REQUEST_URL = "REQUEST_URL";
    public static final String HISTORY_LOG_API_REQUEST_BODY = "REQUEST_BODY";
    public static final String HISTORY_LOG_API_RESPONSE = "API_RESPONSE";
    public static final String HISTORY_LOG_CARD_UID = "CARD_UID";
    public static final String HISTORY_LOG_SESSION_UID = "SESSION_UID";
    public static final String HISTORY_LOG_TERMINAL_COMMANDS = "TERMINAL_COMMANDS";
    public static final String HISTORY_LOG_TERMINAL_RESPONSES = "TERMINAL_RESPONSES";
    public static final String HISTORY_LOG_RESULT_COLUMN = "API_RESULT";
    public static final String HISTORY_LOG_ADDED_DATE_COLUMN = "ADDED_DATE";

    public DBHelper() {
        super(appContext, DB_NAME, null, DATABASE_VERSION);
    }

    public static void setContext(Context context){
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLite does not enforce NVARCHAR lengths, so longer values, such as the 14-character
        // timestamp, are stored in full.
        String CREATE_HISTORY_LOG_TABLE = "CREATE TABLE " + HISTORY_LOG_TABLE_NAME + "("
                + HISTORY_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + HISTORY_LOG_API_NAME + " NVARCHAR(50), "
                + HISTORY_LOG_API_REQUEST_URL + " NVARCHAR(100), "
                + HISTORY_LOG_API_REQUEST_BODY + " NVARCHAR(250), "
                + HISTORY_LOG_API_RESPONSE + " NVARCHAR(500), "
                + HISTORY_LOG_CARD_UID + " NVARCHAR(50), "
                + HISTORY_LOG_SESSION_UID + " NVARCHAR(50), "
                + HISTORY_LOG_TERMINAL_COMMANDS + " NVARCHAR(100), "
                + HISTORY_LOG_RESULT_COLUMN + " NVARCHAR(10), "
                + HISTORY_LOG_TERMINAL_RESPONSES + " NVARCHAR(100), "
                + HISTORY_LOG_ADDED_DATE_COLUMN + " NVARCHAR(12))";

        db.execSQL(CREATE_HISTORY_LOG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing rows are not migrated; they are deleted along with the table.
        db.execSQL("DROP TABLE IF EXISTS " + HISTORY_LOG_TABLE_NAME);
        onCreate(db);
    }

    public void insertLog(LogRecord log){
        SQLiteDatabase db = getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put(HISTORY_LOG_API_NAME, log.apiName);
            values.put(HISTORY_LOG_API_REQUEST_URL, log.requestURL);
            values.put(HISTORY_LOG_API_REQUEST_BODY, log.requestBody);
            values.put(HISTORY_LOG_API_RESPONSE, log.responseBody);
            // The card UID, session ID and terminal responses describe the current card state, not
            // the values held in log.
            values.put(HISTORY_LOG_CARD_UID, TransientVariables.getInstance().getTagUID());
            values.put(HISTORY_LOG_SESSION_UID, TransientVariables.getInstance().getSessionID());
            values.put(HISTORY_LOG_TERMINAL_COMMANDS, log.terminalCommands);
            values.put(HISTORY_LOG_TERMINAL_RESPONSES, TransientVariables.getInstance().getTrmResponses());
            values.put(HISTORY_LOG_RESULT_COLUMN, log.result);

            // 24-hour clock so that logs sort chronologically by this column
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // For example, 2:05:09 PM is written as hour 14, minute 05, second 09. The fixed-width
            // digits make text order match time order for the sort in getLogs.
            String dateTime = simpleDateFormat.format(new Date());
            values.put(HISTORY_LOG_ADDED_DATE_COLUMN, dateTime);

            db.insert(HISTORY_LOG_TABLE_NAME, null, values);
        }
        catch (Exception ex){
            LogHelper.printDebugLog("DB Error: ", ex.getMessage());
        }
        finally {
            db.close();
        }
    }

    public List<LogRecord> getLogs(){
        List<LogRecord> logs = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        try {
            // The rows are ordered newest first by timestamp text and limited to 50. Rows are only
            // added to the list on success, so an error partway through returns the rows read so
            // far.
            c = db.query(HISTORY_LOG_TABLE_NAME, null, null,
                    null, null, null, HISTORY_LOG_ADDED_DATE_COLUMN + " DESC", "50");

            while(c.moveToNext())
            {
                LogRecord log = new LogRecord();
                log.apiName = c.getString(c.getColumnIndex(HISTORY_LOG_API_NAME));
                log.requestURL = c.getString(c.getColumnIndex(HISTORY_LOG_API_REQUEST_URL));
                log.requestBody = c.getString(c.getColumnIndex(HISTORY_LOG_API_REQUEST_BODY));
                log.responseBody = c.getString(c.getColumnIndex(HISTORY_LOG_API_RESPONSE));
                log.cardUID = c.getString(c.getColumnIndex(HISTORY_LOG_CARD_UID));
                log.sessionUID = c.getString(c.getColumnIndex(HISTORY_LOG_SESSION_UID));
                log.result = c.getString(c.getColumnIndex(HISTORY_LOG_RESULT_COLUMN));
                log.terminalCommands = c.getString(c.getColumnIndex(HISTORY_LOG_TERMINAL_COMMANDS));
                log.terminalResponse = c.getString(c.getColumnIndex(HISTORY_LOG_TERMINAL_RESPONSES));
                log.addedDate = c.getString(c.getColumnIndex(HISTORY_LOG_ADDED_DATE_COLUMN));

                logs.add(log);
            }
        }
        catch (Exception ex){
            LogHelper.printDebugLog("DB Error: ", ex.getMessage());
        }
        finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return logs;
    }

    public Integer deleteLogs(){
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause removes every row in the history table.
        return db.delete(HISTORY_LOG_TABLE_NAME, null, null);
    }
}
