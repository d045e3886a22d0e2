/*
 * Persists report-log events in a SQLite table of the GMCMediation.db database, reached through
 * DataBaseHelper. init creates the table, and insertLR maps one event JSON onto a row.
 * getCachedLRArr reads back at most 100 rows, ordered by the timestamp column, as JSON objects
 * that also carry each row's _id as column_id. deleteCachedLR then removes exactly the rows named
 * by those column_id values. A caller therefore reads a batch, handles it, and passes the same
 * array back for deletion, which leaves rows added in the meantime in place.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.utils.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zeus.gmc.sdk.mobileads.mintmediation.utils.MLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataReportLog {

    public static final String TABLE_REPORT_LOG = "table_report_log";
    /**
     * Each insert fills every column except _id and uptime. _id is assigned by AUTOINCREMENT and
     * later serves as the key for deletion, while uptime is left to its CURRENT_TIMESTAMP default
     * and is never read here. IF NOT EXISTS lets init run again on an existing table without
     * error.
     */
    public static final String TABLE_CREATE_SQL =
            "CREATE TABLE IF NOT EXISTS `" + TABLE_REPORT_LOG + "` ("
                    + "  `_id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "  `pid` VARCHAR(10) NOT NULL,"
                    + "  `scene_id` VARCHAR(100) NULL,"
                    + "  `load_type` VARCHAR(5) NULL,"
                    + "  `mediation_id` TINYINT NULL,"
                    + "  `instance_id` INT NULL,"
                    + "  `abt` SMALLINT NULL,"
                    + "  `report_type` TINYINT NULL,"
                    + "  `timestamp` VARCHAR(15) NULL,"
                    + "  `uptime` TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                    + "  `version` VARCHAR(15) NULL,"
                    + "  `bid` VARCHAR(10) NULL);";
    /**
     * Upper bound on the rows returned by one getCachedLRArr call; it is appended to the ORDER BY
     * string as a LIMIT clause.
     */
    private static final int REPORT_LOG_SIZE = 100;
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PID = "pid";
    private static final String COLUMN_SCENE_ID = "scene_id";
    private static final String COLUMN_LOAD_TYPE = "load_type";
    private static final String COLUMN_MEDIATION_ID = "mediation_id";
    private static final String COLUMN_INSTANCE_ID = "instance_id";
    private static final String COLUMN_ABT = "abt";
    private static final String COLUMN_REPORT_TYPE = "report_type";
    private static final String COLUMN_TIME = "timestamp";
    private static final String COLUMN_VERSION = "version";
    private static final String COLUMN_BID = "bid";
    private static final String TAG = "DataReportLog";

    /**
     * Always returns true, even when createTable fails or finds no helper.
     */
    public static boolean init(Context context) {
        createTable(context);
        return true;
    }

    /**
     * Returns true only when SQLite reports a new row id; a null context, a missing helper, a
     * failed isRead() check, -1 from insert or any exception all yield false. Absent JSON keys do
     * not fail the insert, because optInt stores 0 and optString stores an empty string.
     */
    public static boolean insertLR(Context context, JSONObject json) {
        if (context == null) {
            return false;
        }

        DataBaseHelper dataBaseHelper = getDataBaseHelper(context
                .getApplicationContext());
        if (dataBaseHelper == null) {
            return false;
        }

        SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
        if (!dataBaseHelper.isRead()) {
            return false;
        }

        try {
            ContentValues contentValues = new ContentValues();
            // pid is read as an int here but the column is VARCHAR, so getCachedLRArr returns it
            // as a string; for example, 12 comes back as "12".
            contentValues.put(COLUMN_PID, json.optInt("pid"));
            contentValues.put(COLUMN_SCENE_ID, json.optString("scene"));
            contentValues.put(COLUMN_LOAD_TYPE, json.optString("act"));
            contentValues.put(COLUMN_MEDIATION_ID, json.optInt("mid"));
            contentValues.put(COLUMN_INSTANCE_ID, json.optInt("iid"));
            contentValues.put(COLUMN_ABT, json.optInt("abt"));
            contentValues.put(COLUMN_REPORT_TYPE, json.optInt("type"));
            contentValues.put(COLUMN_BID, json.optString("bid"));
            contentValues.put(COLUMN_TIME, json.optString("ts"));
            // Every row is stamped with this fixed version string, which getCachedLRArr returns
            // under the key sdkv.
            contentValues.put(COLUMN_VERSION, "1.0.5.0");

            long i = sqLiteDatabase.insert(TABLE_REPORT_LOG, null, contentValues);

            if (i != -1) {
                MLog.d(TAG, "insertLR success, columnID = " + i);
                return true;
            } else {
                MLog.d(TAG, "insertLR failed, columnID = -1");
                return false;
            }

        } catch (Exception exception) {
            MLog.e(TAG, "insertLR had exception: ", exception);
        }
        return false;
    }

    /**
     * Never returns null: a missing helper, a failed isRead() check, an empty table or an
     * exception all give an empty array, and an exception partway through keeps the objects
     * already built. The JSON keys mirror those that insertLR reads, plus column_id and sdkv.
     */
    public static JSONArray getCachedLRArr(Context context) {
        JSONArray returnArr = new JSONArray();
        DataBaseHelper dataBaseHelper = getDataBaseHelper(context);

        if (dataBaseHelper == null) {
            return returnArr;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
            if (!dataBaseHelper.isRead()) {
                return returnArr;
            }

            // The LIMIT clause rides in the orderBy argument, so at most REPORT_LOG_SIZE rows come
            // back, namely those whose timestamp column sorts first.
            cursor = sqLiteDatabase.query(TABLE_REPORT_LOG,
                    new String[]{COLUMN_ID, COLUMN_TIME, COLUMN_PID,
                            COLUMN_SCENE_ID, COLUMN_LOAD_TYPE,
                            COLUMN_MEDIATION_ID, COLUMN_INSTANCE_ID,
                            COLUMN_ABT, COLUMN_REPORT_TYPE, COLUMN_BID, COLUMN_VERSION}, null,
                    null,
                    null, null, "timestamp asc limit " + REPORT_LOG_SIZE);

            if (cursor.getCount() <= 0) {
                return returnArr;
            }
            // Read each row
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                int columnID = cursor.getInt(cursor
                        .getColumnIndex(COLUMN_ID));
                int mediationId = cursor.getInt(cursor
                        .getColumnIndex(COLUMN_MEDIATION_ID));
                int instanceId = cursor
                        .getInt(cursor.getColumnIndex(COLUMN_INSTANCE_ID));
                int abt = cursor.getInt(cursor.getColumnIndex(COLUMN_ABT));
                int reportType = cursor
                        .getInt(cursor.getColumnIndex(COLUMN_REPORT_TYPE));
                String timestamp = cursor.getString(cursor
                        .getColumnIndex(COLUMN_TIME));
                String pid = cursor.getString(cursor
                        .getColumnIndex(COLUMN_PID));
                String sceneId = cursor.getString(cursor
                        .getColumnIndex(COLUMN_SCENE_ID));
                String loadType = cursor.getString(cursor
                        .getColumnIndex(COLUMN_LOAD_TYPE));
                String bid = cursor.getString(cursor
                        .getColumnIndex(COLUMN_BID));
                String version = cursor.getString(cursor
                        .getColumnIndex(COLUMN_VERSION));

                JSONObject tmpJSON = new JSONObject();
                tmpJSON.put("pid", pid);
                tmpJSON.put("scene", sceneId);
                tmpJSON.put("act", loadType);
                tmpJSON.put("mid", mediationId);
                tmpJSON.put("iid", instanceId);
                tmpJSON.put("abt", abt);
                tmpJSON.put("type", reportType);
                tmpJSON.put("bid", bid);
                tmpJSON.put("ts", timestamp);
                // column_id carries the row's _id so that deleteCachedLR can remove this exact
                // row.
                tmpJSON.put("column_id", columnID);
                tmpJSON.put("sdkv", version);
                returnArr.put(tmpJSON);

                cursor.moveToNext();
            }
        } catch (Exception exception) {
            MLog.e(TAG, "getCachedLRArr had exception: ", exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnArr;
    }

    /**
     * Returns false for a null or empty array, a missing helper or a failed isRead() check. It
     * also returns false when any element lacks an integer column_id; in that case getInt throws
     * before execSQL runs, so no row is deleted.
     */
    public static boolean deleteCachedLR(Context context, JSONArray arr) {

        if (arr == null || arr.length() == 0) {
            return false;
        }

        DataBaseHelper dataBaseHelper = getDataBaseHelper(context.getApplicationContext());
        if (dataBaseHelper == null) {
            return false;
        }
        SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
        if (!dataBaseHelper.isRead()) {
            return false;
        }

        try {
            // Builds the IN list one id at a time, closing with ")" after the last element and
            // adding "," otherwise; for column_ids 3, 7 and 9 the clause is "_id in (3,7,9)".
            StringBuilder stringBuilder = new StringBuilder(
                    COLUMN_ID + " in" + " (");
            int i = 0;
            while (i < arr.length()) {
                JSONObject jSONObject = arr.getJSONObject(i);
                stringBuilder.append(jSONObject.getInt("column_id"));

                i++;
                if (i == arr.length()) {
                    stringBuilder.append(")");
                } else {
                    stringBuilder.append(",");
                }
            }
            // deleteCacheLR by sql
            sqLiteDatabase.execSQL("DELETE FROM " + TABLE_REPORT_LOG
                    + " WHERE " + stringBuilder.toString());
            return true;
        } catch (Exception e) {
            MLog.e(TAG, "deleteCachedLR had exception: ", e);
        }

        return false;
    }

    /**
     * Returns the helper's execSQL result, or false when no helper is available; init discards
     * this value.
     */
    private static boolean createTable(Context context) {
        DataBaseHelper dataBaseHelper = getDataBaseHelper(context);
        if (dataBaseHelper == null) {
            MLog.e(TAG, "create table failed, dataBaseHelper is null");
        } else {
            return dataBaseHelper.execSQL(TABLE_CREATE_SQL);
        }
        return false;
    }

    /**
     * Every method here reaches the same database name and version 1 through
     * DataBaseHelper.getSingleton, so changing either value changes the database that all of them
     * use.
     */
    private static DataBaseHelper getDataBaseHelper(Context context) {
        String DATA_BASE_NAME = "GMCMediation.db";
        int DATA_VERSION = 1;
        return DataBaseHelper.getSingleton(context, DATA_BASE_NAME, DATA_VERSION);
    }

}
