/*
 * Opens an SQLite database and builds or migrates it by running SQL scripts from assets under
 * DB_SQL_PATH/dbName/. Creation runs dbName.sql, and upgrading runs one script per version step in
 * ascending order. The context and name kept by the constructors are what executeSqlFile uses to
 * find that folder.
 */
package com.jalleza.util.android.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalleza.util.android.base.BaseConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class BaseDBHelper extends SQLiteOpenHelper {
	private static final String TAG = BaseDBHelper.class.getName();

	private Context mContext = null;

	private String dbName = null;

	/**
	 * <p>Description: getter</p>
	 *
	 * @return the dbName
	 */
	protected String getDbName() {
		return dbName;
	}

	/**
	 * <p>Description: getter</p>
	 *
	 * @return the mContext
	 */
	protected Context getContext() {
		return mContext;
	}

	@SuppressLint("NewApi")
	public BaseDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version,
			DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
		this.mContext = context;
		this.dbName = name;

	}

	public BaseDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.mContext = context;
		this.dbName = name;
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String createFileName = dbName + ".sql";
		executeSqlFile(db, createFileName);
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			for (int i = oldVersion; i < newVersion; i++) {
				// Going from version 1 to 3 runs update1_2.sql and then update2_3.sql, so each
				// step needs its own file.
				String updateFileName = "update" + i + "_" + (i + 1) + ".sql";
				executeSqlFile(db, updateFileName);
			}
		}
	}

	// Runs the statements of an asset SQL file; lines starting with '#' are skipped
	// and each statement ends at a line ending with ';'.
	private void executeSqlFile(SQLiteDatabase db, String fileName) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(mContext
					.getAssets().open(BaseConfig.DB_SQL_PATH + "/" + dbName
							+ "/" + fileName)));
			String line = "";
			String buffer = "";
			// Lines are joined with no separator, so a statement split across lines needs a space
			// at each line boundary to keep tokens apart.
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("#")) {
					buffer += line;
					if (line.trim().endsWith(";")) {
						// Every ';' in the buffer is removed, including any inside string
						// literals; an SQLException from execSQL is not caught here and reaches
						// SQLiteOpenHelper.
						db.execSQL(buffer.replace(";", ""));
						buffer = "";
					}
				}
			}
		} catch (IOException e) {
			// A missing script is only logged, so creation or that upgrade step runs nothing,
			// while statements run before a read error stay applied.
			Log.e(TAG, e.toString());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
		}
	}
}
