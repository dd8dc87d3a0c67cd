/*
 * Opens or creates the SQLite file pribevo_common.db at schema version 1. onCreate runs only when
 * the file does not yet exist, and it creates the news_favorite, serch_history and initview
 * tables. onUpgrade is empty, so raising VERSION would keep the old tables unchanged.
 */
package com.pribevo.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pribevo.app.util.LogUtil;

public class CommonDBHelper extends SQLiteOpenHelper {
    // 数据库名称
    private static final String NAME = "pribevo_common.db";

    // 数据库版本
    private static final int VERSION = 1;


    public static final String TABLE_ID = "_id";
    // - - - - -
    public static final String TABLE_HELP = "help";
    public static final String TABLE_HELP_VERSION = "version";
    public static final String TABLE_HELP_TITLE = "title";



    public CommonDBHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.info("数据库表开始创建...");

        // _id is the text primary key, so inserting an existing id fails unless the caller uses a
        // conflict strategy.
        db.execSQL("CREATE TABLE news_favorite (_id varchar(100) primary key, title varchar(50), timestamp varchar(50))");


        db.execSQL("CREATE TABLE serch_history (_id varchar(50) primary key, timestamp varchar(50))");


        // No primary key here, so several rows may share the same _id.
        db.execSQL("CREATE TABLE initview (_id varchar(50), content varchar(50), version VARCHAR(5))");

    }

    /**
     * Does nothing, so an upgrade keeps the existing schema and data as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
