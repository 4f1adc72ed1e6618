/*
 * Document types by extension, without dots; WORD covers doc and docx.
 */
package com.solneto.wordeditor.ui.filechooser.mediastore

enum class FileTypeEnum(val fileExtensions: Array<String>) {
    WORD(arrayOf("doc", "docx"))
}
