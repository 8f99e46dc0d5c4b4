package com.brilalio.desicrush.utilities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's local database, desicrush.db. Its tables and seed rows come from the asset
 * desicrush_schema.sql, run when the database file is first created.
 */
public class DatabaseConnection extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "desicrush.db";
	/**
	 * onUpgrade does nothing, so raising this number changes no existing database. The schema runs
	 * only when the file is new.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String SCHEMA_ASSET = "desicrush_schema.sql";

	Context context;

	public DatabaseConnection(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Makes sure the database file exists; opening it for the first time runs the schema.
	 */
	public void createDatabase() {
		getWritableDatabase();
	}

	public SQLiteDatabase openDatabase() {
		return getWritableDatabase();
	}

	/**
	 * Runs a select and returns its cursor, or null when the query fails.
	 */
	public Cursor executeQuery(String query) {
		try {
			// The caller owns the returned cursor and must close it. The database itself stays
			// open.
			return getWritableDatabase().rawQuery(query, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String schema;
		try {
			schema = readSchema();
		} catch (IOException e) {
			// The exception aborts SQLiteOpenHelper's creation transaction, so no partial schema
			// is kept.
			throw new RuntimeException("Cannot read " + SCHEMA_ASSET, e);
		}
		// Statements are separated by ';', so no value in the file may contain one.
		for (String statement : schema.split(";")) {
			// Blank pieces, such as the text after the final ';', are skipped rather than
			// executed.
			if (statement.trim().length() > 0)
				db.execSQL(statement);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// The asset without its "--" comment lines
	private String readSchema() throws IOException {
		StringBuilder schema = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SCHEMA_ASSET), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Only whole lines starting with "--" are dropped. A "--" after SQL on the same
				// line stays and reaches execSQL.
				if (!line.trim().startsWith("--"))
					schema.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		return schema.toString();
	}
}
