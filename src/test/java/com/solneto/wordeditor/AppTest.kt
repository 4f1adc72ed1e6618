/*
 * Robolectric tests drive the main screen, the storage-permission flow, VIP gating, charge stages
 * and feature formatting. Each test gets a fresh MainActivity. Helpers idle the main looper, read
 * the top DialogX dialog, set all-files access, seed media-store rows and answer the settings
 * page. ShowMain prints the main screen's texts.
 */
package com.solneto.wordeditor

import android.app.Activity.RESULT_OK
import android.app.AppOpsManager
import android.app.AppOpsManager.*
import android.content.ContentValues
import android.os.Looper
import android.provider.*
import android.view.*
import android.webkit.MimeTypeMap
import android.widget.*
import com.dlmf.word.R
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import com.solneto.wordeditor.ui.MainActivity
import com.solneto.wordeditor.ui.filechooser.mediastore.*
import com.solneto.wordeditor.utils.*
import com.solneto.wordeditor.utils.StageEnum.*
import com.solneto.xbqsdk.net.AccountServer
import com.solneto.xbqsdk.net.common.vo.UserFeatureVO
import com.solneto.xbqsdk.util.activityresult.TransferAndroidxFragment
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import unnamed.*

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val fragment = activity.supportFragmentManager.findFragmentById(R.id.file_chooser)!!
    private val ran = mutableListOf<String>()

    // Login state and paid features are global, so they are cleared to keep one test's login out
    // of the next.
    @After
    fun reset() {
        loginVO = null
        AccountServer.paidFeatures.clear()
    }

    private fun <T : View> view(id: Int) = activity.requireViewById<T>(id)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Idles first so pending shows take effect, then returns the topmost showing dialog, or null
    // if none is showing.
    private fun dialog(): MessageDialog? {
        idle()
        return BaseDialog.getRunningDialogList().lastOrNull { it.isShow } as MessageDialog?
    }

    // Dismisses the top dialog and returns its message, so successive calls read stacked dialogs
    // newest first.
    private fun closeDialog() = dialog()!!.apply { dismiss() }.message.toString()

    // Flips the all-files-access app op that the tests rely on PermissionHelper.isGranted to see.
    private fun setAccess(granted: Boolean) {
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(activity.getSystemService(AppOpsManager::class.java)).setMode(OPSTR_MANAGE_EXTERNAL_STORAGE,
            activity.applicationInfo.uid, activity.packageName, if (granted) MODE_ALLOWED else MODE_ERRORED)
    }

    // Only plan v2 and old plan are Word files containing plan. The notes row lacks the keyword,
    // and plan photo is a png.
    private fun insertFiles() = mapOf("plan v2" to "docx", "old plan" to "doc", "notes" to "doc", "plan photo" to "png")
        .forEach { (title, extension) ->
            activity.contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
                put("title", title)
                put("mime_type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension))
                put("_size", 2048L)
                put("date_modified", 1700000000L)
            })
        }

    // Checks that the relay opened this package's all-files settings page, sets the access chosen
    // there, then delivers the result.
    private fun returnFromPage(granted: Boolean) {
        val page = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, page.action)
        assertEquals("package:com.dlmf.word", page.dataString)
        setAccess(granted)
        shadowOf(activity).receiveResult(page, RESULT_OK, null)
    }

    @Test
    fun showsAboutLinesAndSignsIn() {
        val time = activity.getString(R.string.app_build_time)
        assertEquals("Word Editor\n版本: 1.0\n更新时间：$time", view<TextView>(R.id.about).text)
        view<Button>(R.id.login).performClick()
        val user = loginVO
        // The second tap reuses loginVO, since ensureLogin signs in only while it is null. With no
        // paid features, the placeholder shows.
        view<Button>(R.id.login).performClick()
        assertSame(user, loginVO)
        assertEquals("暂无VIP功能", view<TextView>(R.id.features).text)
    }

    @Test
    fun searchListsMatchingDocuments() {
        setAccess(true)
        insertFiles()
        view<EditText>(R.id.keyword).setText("plan")
        view<Button>(R.id.search).performClick()
        val list = view<LinearLayout>(R.id.files)
        // The scan runs in a coroutine, so the test polls up to 500 rounds of looper idling and 10
        // ms sleeps until rows appear.
        for (i in 1..500) if (list.childCount == 0) idle().also { Thread.sleep(10) }
        val rows = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text }
        assertEquals(listOf("plan v2.docx  2.05 kB", "old plan.doc  2.05 kB"), rows)
    }

    @Test
    fun emptyKeywordListsEveryDocumentOfTheType() {
        insertFiles()
        // runBlocking calls the suspend scan directly, and the empty keyword matches every doc and
        // docx title.
        val files = runBlocking { MediaStoreUtils.scanFileByType(activity, FileTypeEnum.WORD, "") }
        assertEquals(listOf("plan v2", "old plan", "notes"), files.map { it.fileName })
        val found = files[0].run { listOf(fileSize, fileTime, fileExtension, "$uri".startsWith("content://media/external/file/")) }
        assertEquals(listOf(2048L, 1700000000L, ".docx", true), found)
    }

    @Test
    fun storagePermissionExplainsThenRequests() {
        setAccess(true)
        // Access is already granted, so the callback runs at once with no dialog.
        fragment.ensureStoragePermission("why") { ran += "granted" }
        assertNull(dialog())
        setAccess(false)
        fragment.ensureStoragePermission("why") { ran += "cancelled" }
        assertEquals("权限申请说明", dialog()!!.title)
        // Cancel closes the dialog without opening settings or running the callback.
        dialog()!!.dialogImpl.btnSelectNegative.performClick()
        assertNull(dialog())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        // A blank message skips the dialog and opens settings at once, and returning still denied
        // drops the callback.
        fragment.ensureStoragePermission("") { ran += "at once" }
        assertNull(dialog())
        returnFromPage(granted = false)
        // Through the grant button, only the round that returns with access granted runs its
        // callback, so ran ends as granted then true.
        for (granted in listOf(false, true)) {
            fragment.ensureStoragePermission("why") { ran += "$granted" }
            dialog()!!.dialogImpl.btnSelectPositive.performClick()
            idle()
            returnFromPage(granted)
        }
        assertEquals(listOf("granted", "true"), ran)
    }

    @Test
    fun relayHandsEachResultOnOnce() {
        setAccess(true)
        ActivityResultCallbackRegistry.callbacks.put(7, StoragePermissionCallback({ ran += "7" }, activity, null))
        // A registered callback is expected to run once even though code 7 arrives twice, and
        // unregistered code 8 runs nothing.
        for (code in listOf(7, 7, 8)) TransferAndroidxFragment().onActivityResult(code, RESULT_OK, null)
        assertEquals(listOf("7"), ran)
    }

    @Test
    fun vipFeatureRunsOnlyForAPayingUser() {
        // Under the default charge stage, new_doc needs VIP. When unpaid, each gate shows its own
        // dialog; after paying and signing in again, both callbacks run.
        for (paid in listOf(false, true)) {
            if (paid) AccountServer.paidFeatures += UserFeatureVO("WORD_EDITOR", "2027-12-31")
            loginVO = null
            activity.ensureLogin {}
            activity.ensureVipFeature("新建", new_doc) { ran += "activity" }
            fragment.ensureVipFeatureForFragment("新建", new_doc) { ran += "fragment" }
            if (!paid) assertEquals(listOf("新建需要开通VIP会员", "新建需要开通VIP会员"), listOf(closeDialog(), closeDialog()))
        }
        assertNull(dialog())
        assertEquals(listOf("activity", "fragment"), ran)
    }

    @Test
    fun chargeStageDecidesWhichStagesNeedVip() {
        val stages = listOf(new_doc, save_doc, export)
        // Each charge stage is written to the config prefs that isVipRequired reads on every call.
        // For example, charge_on_save_doc makes save_doc (2) and export (3) need VIP, but not
        // new_doc (1).
        val table = ChargeStageEnum.values().map {
            activity.getSharedPreferences("config", 0).edit().putString("charge_stage", it.name).commit()
            stages.map(::isVipRequired)
        }
        assertEquals(listOf(listOf(true, true, true), listOf(false, true, true), listOf(false, false, true)), table)
        // The prefs end at charge_on_export, so only export is gated, and with nobody signed in it
        // shows a dialog.
        for (stage in stages) activity.ensureVipFeature("导出", stage) { ran += stage.name }
        assertEquals(listOf("new_doc", "save_doc"), ran)
        assertEquals("导出需要开通VIP会员", closeDialog())
    }

    @Test
    fun formatFeaturesGivesOneLineAFeature() {
        val editor = UserFeatureVO("WORD_EDITOR", "2027-12-31")
        val several = listOf(editor, UserFeatureVO("PDF_READER", "2028"))
        // null and empty lists give empty text, and one feature gives only its expiry. Several
        // features give one line each, with known names replaced by desc.
        assertEquals(listOf("", "", "2027-12-31", "文档编辑 2027-12-31\nPDF_READER 2028"),
            listOf(null, emptyList(), listOf(editor), several).map(::formatFeatures))
    }
}

/**
 * Prints each TextView's text, or its hint when the text is empty, walking the main screen's view
 * tree depth first.
 */
@RunWith(RobolectricTestRunner::class)
class ShowMain {
    @Test
    fun show() = print(Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView)

    private fun print(view: View) {
        if (view is TextView) view.text.ifEmpty { view.hint }?.let(::println)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
