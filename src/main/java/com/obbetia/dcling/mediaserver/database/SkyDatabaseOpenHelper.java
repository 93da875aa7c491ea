/*
 * Android SQLiteOpenHelper for the media database. It creates the container, item and resource
 * tables from DBConstant when the database file is first made, and logs each statement.
 */
package com.obbetia.dcling.mediaserver.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obbetia.dcling.util.Log;

public class SkyDatabaseOpenHelper extends SQLiteOpenHelper {
    
    private static final String SONG_TAG = "SONG_SkyDatabaseOpenHelper";
    
    public SkyDatabaseOpenHelper(Context context) {
        // Uses the default cursor factory (null) with the name and version from DBConstant.
        this(context, DBConstant.DB_NAME, null, DBConstant.DB_VERSION);
    }

    public SkyDatabaseOpenHelper(Context context, String name
            , SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper calls this only when the database has no stored schema yet. The three
     * tables are created in order, each CREATE followed by a log of its SQL.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        
        Log.v(SONG_TAG, "onCreate");
        
        db.execSQL(DBConstant.CREATE_TB_CONTAINER);
        Log.i(SONG_TAG, DBConstant.CREATE_TB_CONTAINER);
        
        db.execSQL(DBConstant.CREATE_TB_ITEM);
        Log.i(SONG_TAG, DBConstant.CREATE_TB_ITEM);
        
        db.execSQL(DBConstant.CREATE_TB_RESOURCE);
        Log.i(SONG_TAG, DBConstant.CREATE_TB_RESOURCE);
        
    }

    /**
     * Empty, so raising DB_VERSION changes the stored version number but leaves the tables as they
     * are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }

}
