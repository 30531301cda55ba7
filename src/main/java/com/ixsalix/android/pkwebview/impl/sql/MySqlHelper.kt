/*
 * Opens the library's SQLite database at version 1; the create and upgrade callbacks do nothing,
 * so tables come only from SQL run elsewhere.
 */
package com.ixsalix.android.pkwebview.impl.sql

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

//sqlLite数据库创建配置
class MySqlHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "pkyy_lib.db"
        private const val DATABASE_VERSION = 1
    }

    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Overriding this avoids the base class's downgrade exception.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }


}
