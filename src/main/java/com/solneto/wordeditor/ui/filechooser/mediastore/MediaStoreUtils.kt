/*
 * Queries the external MediaStore files table for rows whose MIME type matches any extension of
 * the given FileTypeEnum, optionally narrowed by a title substring, and turns each row into a
 * MediaStoreFile. The work runs on the IO dispatcher, so the caller suspends until the whole
 * cursor has been read into a list. Extensions are mapped to MIME types to build the query, and
 * the MIME types of the results are mapped back to extensions.
 */
package com.solneto.wordeditor.ui.filechooser.mediastore

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.MimeTypeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 从媒体库中查找各类型文件工具类
 */
object MediaStoreUtils {

    /**
     * 查询各类型文件列表
     *
     * @param context     上下文
     * @param fileType    文件类型
     * @param keyword 关键字
     */
    suspend fun scanFileByType(
        context: Context,
        fileType: FileTypeEnum?,
        keyword: String
    ): List<MediaStoreFile> = withContext(Dispatchers.IO) {
        val files = ArrayList<MediaStoreFile>()
        val resolver = context.contentResolver
        val uri = MediaStore.Files.getContentUri("external")
        val projection = arrayOf(
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATA
        )
        val selectionClauses = StringBuilder()
        // One placeholder is added per extension, e.g. three extensions give "mime_type IN
        // (?,?,?)". fileType must be non-null, or the !! throws before any query is made.
        selectionClauses.append(MediaStore.Files.FileColumns.MIME_TYPE).append(" IN (")
        for (i in fileType!!.fileExtensions.indices) {
            if (i > 0) {
                selectionClauses.append(",?")
            } else {
                selectionClauses.append("?")
            }
        }
        selectionClauses.append(")")
        val selectionArgs: MutableList<String?> = ArrayList()
        for (fileExtension in fileType.fileExtensions) {
            // Each extension becomes its MIME type through the platform map, so the arguments stay
            // in the same order and count as the placeholders.
            selectionArgs.add(MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension))
        }
        // An empty keyword adds no filter. Otherwise the title must contain it: keyword "plan"
        // binds "%plan%" as the last argument, which matches the clause appended last.
        if (!TextUtils.isEmpty(keyword)) {
            selectionClauses.append(" and ")
            selectionClauses.append(MediaStore.Files.FileColumns.TITLE)
                .append(" like ?")
            selectionArgs.add("%$keyword%")
        }
        // No sort order is given, so rows come back in provider order. A null cursor skips the
        // loop and yields an empty list.
        val cursor = resolver.query(
            uri,
            projection,
            selectionClauses.toString(),
            selectionArgs.toTypedArray(),
            null /* don't sort */
        )
        if (cursor != null) {
            // Column indexes are looked up once, before the loop. A missing column gives -1, and
            // its field then falls back to an empty string, zero or null instead of being read.
            val fileNameIndex =
                cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE)
            val fileSizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)
            val fileTimeIndex =
                cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)
            val fileUriIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)
            val fileMimeTypeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)
            val filePathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
            var fileName: String?
            var fileSize: Long
            var fileTime: Long
            var fileUri: Uri?
            var fileExtension: String?
            var filePath: String?
            while (cursor.moveToNext()) {
                fileName = if (fileNameIndex >= 0) cursor.getString(fileNameIndex) else ""
                fileSize = if (fileSizeIndex >= 0) cursor.getLong(fileSizeIndex) else 0
                fileTime = if (fileTimeIndex >= 0) cursor.getLong(fileTimeIndex) else 0
                // The row _ID is appended to the external files content URI to form a URI for that
                // one file.
                fileUri = if (fileUriIndex >= 0) MediaStore.Files.getContentUri(
                    "external",
                    cursor.getLong(fileUriIndex)
                ) else null
                fileExtension = if (fileMimeTypeIndex >= 0) cursor.getString(fileMimeTypeIndex) else null
                // 没有 MIME 类型时扩展名为空
                fileExtension = if (fileExtension != null) MimeTypeMap.getSingleton().getExtensionFromMimeType(fileExtension) else ""
                filePath = if (filePathIndex >= 0) cursor.getString(filePathIndex) else null
                val file = MediaStoreFile()
                    .setFileName(fileName)
                    .setFilePath(filePath)
                    .setFileSize(fileSize)
                    .setFileTime(fileTime)
                    .setUri(fileUri)
                    .setFileExtension(".$fileExtension")
                files.add(file)
            }
            // The cursor is closed once every row has been copied into files, which is the only
            // thing returned.
            cursor.close()
        }
        files
    }
}
