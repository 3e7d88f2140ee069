/*
 * Converts engine download tasks to and from rows of the download table as ContentValues.
 * toContentValues feeds inserts and updates, fromCursor copies a row by each column's real type,
 * and createTask rebuilds a task from those values, so fromCursor and then createTask turn a query
 * row into a task. Column names here must match the table schema in both directions.
 */
package com.tencent.mtt.miniqb.download.engine.core.storage.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask;

/**
 * 下载任务与 download 表一行之间的转换，列名见 DownloadDatabase.SchemaHelper
 */
public class TaskDbMapper {

    public static ContentValues toContentValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        // An id of -1 means the task has no row yet, so the column is left out and the database
        // assigns one.
        if (task.getId() != -1) {
            values.put("id", task.getId());
        }
        values.put("url", task.getUrl());
        values.put("filename", task.getFileName());
        values.put("filefolderpath", task.getFolder());
        values.put("totalsize", task.getFileSize());
        values.put("downloadedsize", task.getDownloadedSize());
        values.put("status", task.getStatus());
        // Stored as 1 or 0; createTask reads it back as true for any non-zero value.
        values.put("supportresume", task.isResumable() ? 1 : 0);
        values.put("createdate", task.getCreateTime());
        values.put("referer", task.getReferer());
        values.put("flag", task.getFlags());
        values.put("etag", task.getETag());
        values.put("versionname", task.getVersionName());
        values.put("second_extend_6", task.getPackageName());
        values.put("second_extend_7", task.getIconUrl());
        values.put("second_extend_8", task.getRedirectUrl());
        values.put("second_extend_10", task.getSavePath());
        values.put("extend_1", task.getRetryCount());
        // Type 0 is stored as ""; type 2 with param 5 becomes "2,5", which createTask splits at
        // the comma.
        values.put("download_operations", task.action.type == 0 ? "" : task.action.type + "," + task.action.param);
        return values;
    }

    /**
     * 一行的全部列，按列的实际类型取值
     */
    public static ContentValues fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
            // Integers are always read as long so large sizes and times are not cut; createTask
            // narrows them where needed.
            case Cursor.FIELD_TYPE_INTEGER:
                values.put(name, cursor.getLong(i));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                values.put(name, cursor.getDouble(i));
                break;
            case Cursor.FIELD_TYPE_STRING:
                values.put(name, cursor.getString(i));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                values.put(name, cursor.getBlob(i));
                break;
            default:
                // Null columns become explicit null entries, which the getAs methods return as
                // null.
                values.putNull(name);
                break;
            }
        }
        return values;
    }

    public static DownloadTask createTask(Context context, ContentValues values) {
        // A row without an id gives a task with id -1.
        Integer id = values.getAsInteger("id");
        DownloadTask task = new DownloadTask(context, id == null ? -1 : id, values.getAsString("url"),
                values.getAsString("filename"), values.getAsString("filefolderpath"), asLong(values, "downloadedsize"),
                asLong(values, "totalsize"), asLong(values, "supportresume") != 0, null, (int) asLong(values, "flag"), false);
        // Status is stored as a number and narrowed to the task's byte status.
        task.setStatus((byte) asLong(values, "status"));
        task.setCreateTime(asLong(values, "createdate"), false);
        task.setReferer(values.getAsString("referer"), false);
        task.onETagChanged(values.getAsString("etag"), false);
        task.setVersionName(values.getAsString("versionname"), false);
        task.setPackageName(values.getAsString("second_extend_6"), false);
        task.setIconUrl(values.getAsString("second_extend_7"));
        task.setRedirectUrl(values.getAsString("second_extend_8"));
        task.setSavePath(values.getAsString("second_extend_10"), false);
        String ops = values.getAsString("download_operations");
        // indexOf must be above 0, so "" and ",5" are skipped and the action keeps its defaults.
        if (ops != null && ops.indexOf(',') > 0) {
            try {
                // With "2,x", type is set to 2 before the second parse fails, and param keeps its
                // old value.
                task.action.type = Integer.parseInt(ops.substring(0, ops.indexOf(',')));
                task.action.param = Integer.parseInt(ops.substring(ops.indexOf(',') + 1));
            } catch (NumberFormatException e) {
            }
        }
        return task;
    }

    /**
     * Missing keys, nulls and values ContentValues cannot convert to a Long all give 0.
     */
    static long asLong(ContentValues values, String key) {
        Long value = values.getAsLong(key);
        return value == null ? 0L : value;
    }
}
