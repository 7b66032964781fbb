// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers the application's database. The schema is the SQL script db/&lt;name&gt;.sql on the class
 * path (statements separated by ';', lines starting with "--" are comments); it runs when the
 * database is created, and on a version change all tables are dropped and the script runs again.
 * The DAOs share one connection, opened and closed by reference count.
 */
public abstract class DBHelper {

    private static SQLiteOpenHelper openHelper;
    private static int openCount;

    public static synchronized void init(int version, final String name, Context context) {
        if (openHelper != null) {
            openHelper.close();
        }
        openCount = 0;
        openHelper = new SQLiteOpenHelper(context, name, null, version) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : readScript(name)) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                List<String> tables = new ArrayList<String>();
                Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
                cursor.close();
                for (String table : tables) {
                    db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
                }
                onCreate(db);
            }
        };
    }

    static synchronized SQLiteDatabase open() {
        if (openHelper == null) {
            throw new IllegalStateException("DBHelper.init must run before any DAO is used");
        }
        SQLiteDatabase database = openHelper.getWritableDatabase();
        openCount++;
        return database;
    }

    static synchronized void close() {
        if (openCount > 0 && --openCount == 0) {
            openHelper.close();
        }
    }

    private static List<String> readScript(String name) {
        String path = "db/" + name + ".sql";
        InputStream in = DBHelper.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalStateException("Database script not found on the class path: " + path);
        }
        String script;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            script = out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String line : script.split("\r?\n")) {
            if (!line.trim().startsWith("--")) {
                sb.append(line).append('\n');
            }
        }
        List<String> statements = new ArrayList<String>();
        for (String sql : sb.toString().split(";")) {
            if (sql.trim().length() > 0) {
                statements.add(sql.trim());
            }
        }
        return statements;
    }
}
