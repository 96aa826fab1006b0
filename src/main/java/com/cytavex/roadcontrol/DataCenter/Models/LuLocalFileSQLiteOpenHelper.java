/*
 * Keeps a SQLite record of downloaded files on the phone in the table LocalFileModel, keyed by
 * fileID, and removes both rows and the files they point to. Callers share one helper from
 * getInstance, which opens "LocalFilesInfo.db" at version 1. Every query turns rows into models
 * through getFileModel, which drops any row whose filePath no longer exists on disk. As a result,
 * queryAll, queryFileByFileID and isDataExistsForFileID only report records whose file is still
 * present. onCreate builds the table, and onUpgrade drops and rebuilds it, which discards every
 * stored row.
 */
package com.cytavex.roadcontrol.DataCenter.Models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cytavex.roadcontrol.Tools.LuFileManager;
import com.cytavex.roadcontrol.Tools.LuLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LuLocalFileSQLiteOpenHelper extends SQLiteOpenHelper
{
    /**
     * Starts as the fully qualified class name; initDatabase, run from each constructor, shortens
     * it for log output.
     */
    public String TAG = this.getClass().getName();
    public String sqliteDBName = null;
    public int mVersion=0;
    private Context mContext = null;

    /**
     * Created lazily and never reset, so the context passed to getInstance is used only on the
     * first call and ignored afterwards; the creation check is not synchronized.
     */
    private static LuLocalFileSQLiteOpenHelper g_localFileDB = null;
    public static LuLocalFileSQLiteOpenHelper getInstance(Context context)
    {
        if (g_localFileDB == null)
        {
            g_localFileDB = new LuLocalFileSQLiteOpenHelper(context, "LocalFilesInfo.db", null, 1);
        }
        return g_localFileDB;
    }



    /**
     * A null or empty name leaves sqliteDBName null, although the name is still passed unchanged
     * to SQLiteOpenHelper.
     */
    public LuLocalFileSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        if (name!=null && !name.equals(""))
        {
            this.sqliteDBName = name;
        }

        this.mVersion = version;
        this.mContext = context;
        initDatabase();
    }

    public LuLocalFileSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        if (name!=null && !name.equals(""))
        {
            this.sqliteDBName = name;
        }

        this.mVersion = version;
        this.mContext = context;

        initDatabase();
    }

    /**
     * Keeps only the text after the last dot, e.g.
     * "com.cytavex.roadcontrol.DataCenter.Models.LuLocalFileSQLiteOpenHelper" becomes
     * "LuLocalFileSQLiteOpenHelper"; with no dot (index -1) or a dot at index 0, TAG is left as it
     * is.
     */
    public void initDatabase( ) {

        String className = this.getClass().getName();
        if (className.lastIndexOf(".") > 0) {
            TAG = className.substring(className.lastIndexOf(".")+1);
        }
    }

    /**
     * The model's timecode becomes the primary key fileID. SQLiteDatabase.insert returns -1
     * instead of throwing on a duplicate key, and that result is ignored, so inserting an existing
     * fileID leaves the old row in place.
     */
    public void insertModel(LuLocalFileModel fileModel)
    {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues insertValues = new ContentValues();
        insertValues.put("fileID",fileModel.timecode);
        insertValues.put("fileName", fileModel.fileName);
        insertValues.put("filePath", fileModel.filePath);
        insertValues.put("previewPath", fileModel.previewPath);
        insertValues.put("fileTime", fileModel.fileTime);
        insertValues.put("videoDuration", fileModel.videoDuration);
        insertValues.put("fileSize", fileModel.fileSize);
        insertValues.put("filetype", fileModel.filetype);

        db.insert("LocalFileModel", null, insertValues);
    }

    /**
     * Deletes the row first, then the preview and the main file through LuFileManager, so the
     * record is gone even if a file removal does nothing.
     */
    public void deleteFile(LuLocalFileModel fileModel)
    {
        SQLiteDatabase db = getWritableDatabase();
        LuLog.d(TAG, "will delete fileID " + fileModel.timecode);
        db.delete("LocalFileModel", "fileID=?", new String[] { fileModel.timecode });

        LuFileManager.deleteFile( fileModel.previewPath );

        LuFileManager.deleteFile( fileModel.filePath );
    }


    /**
     * All row deletions share one transaction that is committed by setTransactionSuccessful
     * followed by endTransaction; the file removals inside the loop are not part of the
     * transaction, and an empty list commits nothing.
     */
    public void deleteFiles(List<LuLocalFileModel> list)
    {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (int n=0;n<list.size();n++)
        {
            LuLocalFileModel fileModel = list.get(n);
            LuLog.d(TAG, "will delete fileID " + fileModel.timecode);
            db.delete("LocalFileModel", "fileID=?", new String[] { fileModel.timecode });

            LuFileManager.deleteFile( fileModel.previewPath );

            LuFileManager.deleteFile( fileModel.filePath );
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * A filetype of -1 returns every type; any other value is bound as a string and matched
     * against the filetype column. Rows are ordered by fileTime descending, which is text order on
     * a TEXT column, so "yyyy-MM-dd HH:mm:ss" strings come out newest first.
     */
    public List<LuLocalFileModel> queryAll(int filetype) {
        SQLiteDatabase db = getWritableDatabase();

        List<LuLocalFileModel> localFiles = new ArrayList<>();
        Cursor cursor = null;
        if (filetype == -1)
        {
            cursor = db.query("LocalFileModel", null, null, null, null, null, "fileTime desc");
        }
        else{
            cursor = db.query("LocalFileModel", null, "filetype=?", new String[]{ Integer.valueOf(filetype).toString() }, null, null, "fileTime desc");
        }

        while (cursor.moveToNext()) {
            LuLocalFileModel fileModel = this.getFileModel(cursor);
            if (fileModel != null) {
                localFiles.add(fileModel);
            }
        }
        cursor.close();
        return localFiles;
    }

    /**
     * fileID is the primary key, so at most one row matches; the result is null when there is no
     * row or when getFileModel rejects it because the file is missing.
     */
    public LuLocalFileModel queryFileByFileID(String fileID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("LocalFileModel", null, "fileID=?", new String[] {fileID }, null, null, null);
        if (cursor.moveToNext()) {

            LuLocalFileModel fileModel = getFileModel(cursor);
            cursor.close();
            return fileModel;
        }
        cursor.close();
        return null;
    }

    /**
     * True only when a row exists and its filePath still exists on disk, since the check goes
     * through getFileModel.
     */
    public boolean isDataExistsForFileID (String fileid) {
        LuLocalFileModel fileModel = this.queryFileByFileID(fileid);
        if (fileModel != null) {
            return true;
        }
        return false;
    }



    /**
     * Columns are read by name, so the read does not depend on column order; the result is null
     * when the file on disk is missing.
     */
    public LuLocalFileModel getFileModel(Cursor cursor)
    {
        String timeCode = cursor.getString(cursor.getColumnIndex("fileID"));
        String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
        String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
        String previewPath = cursor.getString(cursor.getColumnIndex("previewPath"));
        String fileTime = cursor.getString(cursor.getColumnIndex("fileTime"));
        String videoDuration = cursor.getString(cursor.getColumnIndex("videoDuration"));
        long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
        int filetype = cursor.getInt(cursor.getColumnIndex("filetype"));

        // Skip records whose file is gone from disk.
        File file = new File(filePath);
        if (!file.exists())
        {
            return null;
        }

        return new LuLocalFileModel(timeCode, fileName, filePath, previewPath, fileTime, videoDuration, fileSize, filetype);
    }


    //----------------------------------------------------------
    //----------------DB related--------------------------------
    //----------------------------------------------------------

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // fileID is the TEXT primary key, which is what lets insertModel reject duplicates and
        // lets lookups by fileID return a single row.
        String createQuery = "CREATE TABLE IF NOT EXISTS LocalFileModel " +"(fileID TEXT PRIMARY KEY,fileName TEXT,filePath TEXT,previewPath TEXT,fileTime TEXT,videoDuration TEXT,fileSize INTEGER,filetype INTEGER)";
        sqLiteDatabase.execSQL(createQuery);

    }

    /**
     * Every version change drops the table and recreates it empty, so all download records are
     * lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        String deleteSql = "DROP TABLE IF EXISTS " + "LocalFileModel";
        sqLiteDatabase.execSQL(deleteSql);
        onCreate(sqLiteDatabase);

    }

}
