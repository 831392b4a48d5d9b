package com.syrira.syriraSDK.core.config.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrira.syriraSDK.utils.AesCipher;
import com.syrira.syriraSDK.utils.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored events in SQLite, each row holding the event's JSON encrypted with the app's cipher.
 */
public final class DatabaseLayerImpl extends SQLiteOpenHelper implements DatabaseLayer {
    private static final String TABLE = "events";
    private final AesCipher cipher;

    public DatabaseLayerImpl(Context context, AesCipher cipher) {
        super(context, "syrira_events.db", null, 1);
        this.cipher = cipher;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void save(JSONObject event) {
        ContentValues values = new ContentValues();
        values.put("data", cipher.encrypt(event.toString()));
        getWritableDatabase().insert(TABLE, null, values);
    }

    @Override
    public synchronized Map<Long, JSONObject> load(int limit) {
        Map<Long, JSONObject> events = new LinkedHashMap<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "data"},
                null, null, null, null, "id", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                try {
                    events.put(cursor.getLong(0), new JSONObject(cipher.decrypt(cursor.getString(1))));
                } catch (JSONException e) {
                    // Kept as null, so that the flush deletes it instead of meeting it again.
                    Logger2.error("Stored event is unreadable: " + e.getMessage());
                    events.put(cursor.getLong(0), null);
                }
            }
        }
        return events;
    }

    @Override
    public synchronized void delete(List<Long> ids) {
        SQLiteDatabase db = getWritableDatabase();
        for (Long id : ids) {
            db.delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
        }
    }
}
