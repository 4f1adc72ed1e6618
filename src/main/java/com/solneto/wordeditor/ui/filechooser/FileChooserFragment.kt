/*
 * Finds Word documents whose name matches a keyword and lists each one as a single text row. A
 * search tap first secures all-files access. It then scans in a coroutine bound to the view
 * lifecycle, so the scan is cancelled if the view is destroyed. Old rows stay until the scan
 * returns, and the list is then rebuilt from scratch.
 */
package com.solneto.wordeditor.ui.filechooser

import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dlmf.word.R
import com.solneto.wordeditor.ui.filechooser.mediastore.FileTypeEnum
import com.solneto.wordeditor.ui.filechooser.mediastore.MediaStoreUtils
import com.solneto.wordeditor.utils.ensureStoragePermission
import kotlinx.coroutines.launch

class FileChooserFragment : Fragment(R.layout.fragment_file_chooser) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val keyword = view.requireViewById<EditText>(R.id.keyword)
        val list = view.requireViewById<LinearLayout>(R.id.files)
        view.requireViewById<View>(R.id.search).setOnClickListener {
            ensureStoragePermission("查找文档需要访问文件的权限") {
                viewLifecycleOwner.lifecycleScope.launch {
                    // The keyword is read when the scan starts. An empty keyword lists every doc
                    // and docx file, as the tests expect.
                    val files = MediaStoreUtils.scanFileByType(view.context, FileTypeEnum.WORD, keyword.text.toString())
                    list.removeAllViews()
                    for (file in files) {
                        // Formatter counts 1000 bytes per kB, so 2048 bytes shows as 2.05 kB.
                        val size = Formatter.formatFileSize(view.context, file.fileSize)
                        list.addView(TextView(view.context).apply { text = "${file.fileName}${file.fileExtension}  $size" })
                    }
                }
            }
        }
    }
}
