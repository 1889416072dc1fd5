package com.qs.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draverio.logger.Logger;

import java.util.List;

/**
 * Static access to one shared database handle. Every method uses db, so newInstance (or
 * DatabaseOpenHelper.onCreate) must set it before any other call.
 */
public class DaoUtils
{
	private static final String TAG = DaoUtils.class.getSimpleName();

	private static Context context;
	public static SQLiteDatabase db = null;

	public static void newInstance(Context _context)
	{
		context = _context;
		// Only the first call opens the database. Later calls replace only the stored context and
		// keep the existing handle.
		if(db == null){
			DatabaseOpenHelper databaseOpenHelper = new DatabaseOpenHelper(context);
			db = databaseOpenHelper.getWritableDatabase();
		}
	}
	
	public static void setSQLiteDatabase(SQLiteDatabase mDb)
	{
		try
		{
			db = mDb;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Insert data to database
	 *
	 * @param tableName           Table name
	 * @param baseEntity        Data insert into table
	 * @return Row id to insert.
	 */
	public static <T extends BaseEntity>long insert(String tableName, T baseEntity)
    {
		// Stays 0 if an exception is caught. SQLiteDatabase.insert itself returns -1 when the row
		// is not inserted.
		long id = 0;
		try
		{
            db.beginTransaction();
			id = db.insert(tableName, null, baseEntity.getContentValues());
            db.setTransactionSuccessful();
		}catch(Exception ex){
			Logger.e(TAG, ex.getMessage());
		}finally{
            db.endTransaction();
        }

		return id;
	}

	/**
	 * Insert datas to database
	 *
	 * @param tableName           Table name
	 * @param baseEntities        Datas insert into table
	 * @return True if insert completed.
	 */
    public static <T extends BaseEntity>boolean inserts(String tableName, List<T> baseEntities)
    {
		boolean isSuccess = false;
		// nothing to insert, so no transaction is opened
		if(baseEntities == null || baseEntities.size() <= 0)
			return isSuccess;
		// All rows go into one transaction, so an exception on any row rolls back every row of the
		// list.
		try
		{
            db.beginTransaction();
			for(T baseEntity : baseEntities){
				db.insertOrThrow(tableName, null, baseEntity.getContentValues());
			}
            db.setTransactionSuccessful();
			isSuccess = true;
		}catch(Exception ex){
			Logger.e(TAG, ex.getMessage());
		}finally{
            db.endTransaction();
        }

		return isSuccess;
	}

	/**
	 * Update data to database
	 *
	 * @param tableName           Table name
	 * @param baseEntity        Data insert into table
	 * @param whereClause 		The optional WHERE clause to apply when updating. Passing null will update all rows
	 * @param whereArgs 		You may include ?s, which will be replaced by the values from args, in order
	 * @return Number of rows affected.
	 */
	public static <T extends BaseEntity>long update(String tableName, T baseEntity, String whereClause, String[] whereArgs)
	{
		// 0 when nothing matched or an exception was caught.
		long rowsAffected = 0;
		try
		{
            db.beginTransaction();
			rowsAffected = db.update(tableName, baseEntity.getContentValues(), whereClause, whereArgs);
            db.setTransactionSuccessful();
		}catch(Exception ex){
			Logger.e(TAG, ex.getMessage());
		}finally{
            db.endTransaction();
        }
		
		return rowsAffected;
	}

	/**
	 * Delete data to database
	 */
	public static long delete(String tableName, String whereClause, String[] whereArgs)
	{
		long rowsAffected = 0;
		try
		{
            db.beginTransaction();
            // A null whereClause deletes every row of the table.
            rowsAffected = db.delete(tableName, whereClause, whereArgs);
            db.setTransactionSuccessful();
		}catch(Exception ex){
			Logger.e(TAG, ex.getMessage());
		}finally{
            db.endTransaction();
        }
		
		return rowsAffected;
	}

	/**
	 * @param selection Not format where, just format as col1 = ?
	 */
	public static Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy)
	{
		// Returns null if the query throws. The caller must check for null and close the returned
		// cursor.
		Cursor cursor = null;
		try
		{
			cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		}catch(Exception ex){
			Logger.e(TAG, ex.getMessage());
		}

		return cursor;
	}

	public static boolean execSQL(String sql)
	{
		return execSQL(sql, new String[0]);
	}

	/**
	 * Pass an empty array for a statement without placeholders.
	 * @return True if the statement completed.
	 */
	public static boolean execSQL(String sql, String[] args)
	{
		boolean isSuccess = false;
		try
		{
            db.beginTransaction();
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
			isSuccess = true;

		}catch(Exception ex){
			Logger.e(TAG, ex.getMessage());
		}finally{
            db.endTransaction();
        }
		return isSuccess;
	}

	public static Cursor rawQuery(String sql)
	{
		return rawQuery(sql, null);
	}
	
	public static Cursor rawQuery(String sql, String[] args)
	{
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery(sql, args);
		}catch(Exception ex){
			Logger.e(TAG, ex.getMessage());
		}
		
		return cursor;
	}
}
