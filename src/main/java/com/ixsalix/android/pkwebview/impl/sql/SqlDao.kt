/*
 * Thin wrappers over SQLiteDatabase. openSql builds a new helper on each call and returns its
 * writable database, which the caller passes to the other methods and finally to closeSql.
 */
package com.ixsalix.android.pkwebview.impl.sql

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

//操作提供方法
object SqlDao {

    //打开数据库连接
    fun openSql(context: Context): SQLiteDatabase {
        return MySqlHelper(context).writableDatabase
    }

    //关闭数据库连接
    fun closeSql(db: SQLiteDatabase) {
        db.close()
    }

    //执行非查询
    fun executeSql(db: SQLiteDatabase, sql: String) {
        db.execSQL(sql)
    }

    //执行非查询
    fun executeSql(db: SQLiteDatabase, sql: String, bindArgs: Array<Any>) {
        db.execSQL(sql, bindArgs)
    }

    //执行查询
    fun query(db: SQLiteDatabase, sql: String, bindArgs: Array<String> = arrayOf()): Cursor {
        // The caller must close the returned Cursor; with no bind arguments given, an empty array
        // is passed.
        return db.rawQuery(sql, bindArgs)
    }
}
