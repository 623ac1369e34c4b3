/*
 * Tests the DSS screens against the test server after a fresh login. The chooser test loads the
 * field list into the left area, drags fields between areas with hand-built drag events and opens
 * the table with the chosen rows and columns. Other tests cover the filter dialog, a failed field
 * list, a field in no area and the table's page URL.
 */
package com.briretec.moduleks.dss

import android.content.Intent
import android.net.Uri
import android.view.DragEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.briretec.moduleks.R
import com.briretec.moduleks.TestApi
import com.briretec.moduleks.utils.PreferenceHelper
import com.briretec.moduleks.widget.HelperDragDrop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DssTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var token: String

    /**
     * Each test starts with a valid token in the preferences; a test that needs a bad one
     * overwrites it afterwards.
     */
    @Before
    fun login() {
        token = TestApi.login(app)
    }

    /**
     * The field list loads asynchronously, so the chooser is returned only once the left area has
     * children.
     */
    private fun chooser() = Robolectric.buildActivity(DssView::class.java).setup().get()
        .also { dss -> TestApi.waitUntil { dss.dssContainerView.leftLayout.childCount > 0 } }

    /**
     * Fields are tagged with their names, so this lists an area's fields in order.
     */
    private fun tags(layout: LinearLayout) = (0 until layout.childCount).map { layout.getChildAt(it).tag }

    /**
     * DragEvent has no public constructor, so reflection builds one and sets the two fields onDrag
     * reads: the action and the local state.
     */
    private fun event(action: Int, field: View) = ReflectionHelpers.callConstructor(DragEvent::class.java).also {
        ReflectionHelpers.setField(it, "mAction", action)
        ReflectionHelpers.setField(it, "mLocalState", field)
    }

    /** A long press, then the events Android sends while the field is dragged onto the area and dropped. */
    private fun drag(dss: DssView, field: View, area: LinearLayout) {
        val grid = dss.dssContainerView
        val areas = listOf(grid.leftLayout, grid.rightLayout, grid.bottomLayout)
        // The long press must be handled and must hide the field while it is dragged.
        assertTrue(field.performLongClick())
        assertEquals(View.INVISIBLE, field.visibility)
        areas.forEach { it.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, field)) }
        area.dispatchDragEvent(event(DragEvent.ACTION_DRAG_LOCATION, field))
        area.dispatchDragEvent(event(DragEvent.ACTION_DROP, field))
        // As on Android, every area gets the start and end events, but only the target gets the
        // location and drop events.
        areas.forEach { it.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, field)) }
        assertEquals(View.VISIBLE, field.visibility)
    }

    @Test
    fun chooserLoadsFieldsMovesThemBetweenAreasAndOpensTheTable() {
        val dss = chooser()
        val grid = dss.dssContainerView
        // The server's field list arrives in order, and all 16 fields start on the left.
        assertEquals(listOf("Esl1", "Esl2", "Esl3", "Jabatan"), tags(grid.leftLayout).take(4))
        assertEquals(16, grid.leftLayout.childCount)

        // With no rows or columns chosen, Proses only shows a warning dialog and opens nothing.
        dss.findViewById<View>(R.id.btnProses).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(TestApi.views(dialog.window!!.decorView, TextView::class.java).any { it.text == "Pilih Field terlebih dahulu" })
        assertEquals(null, shadowOf(dss).nextStartedActivity)

        val field = { name: String -> grid.findViewWithTag<TextView>(name) }
        drag(dss, field("Esl1"), grid.rightLayout)
        drag(dss, field("Jabatan"), grid.rightLayout)
        drag(dss, field("KodeKelamin"), grid.bottomLayout)
        // Three fields leave the left area and Jabatan returns, so it holds 16 - 3 + 1 = 14; each
        // drag sends one location event, giving 4 dragging logs.
        drag(dss, field("Jabatan"), grid.leftLayout)
        assertEquals(listOf("Esl1"), tags(grid.rightLayout))
        assertEquals(listOf("KodeKelamin"), tags(grid.bottomLayout))
        assertEquals(14, grid.leftLayout.childCount)
        assertEquals(4, ShadowLog.getLogsForTag("i").count { it.msg == "dragging" })

        dss.findViewById<View>(R.id.btnProses).performClick()
        // The rows and columns extras are the tags of the fields in the right and bottom areas.
        val table = shadowOf(dss).nextStartedActivity
        assertEquals(tabledssView::class.java.name, table.component!!.className)
        assertEquals(listOf("Esl1"), table.getStringArrayListExtra("rows"))
        assertEquals(listOf("KodeKelamin"), table.getStringArrayListExtra("columns"))
    }

    @Test
    fun aFieldInNoAreaGoesBackAmongTheFields() {
        val areas = List(3) { LinearLayout(app) }
        // The field's parent is a FrameLayout, none of the three areas, so it is moved into the
        // first one.
        val field = TextView(app).also { FrameLayout(app).addView(it) }
        assertFalse(HelperDragDrop.belongsRightLayout(field, areas[0], areas[1], areas[2]))
        assertEquals(areas[0], field.parent)
    }

    @Test
    fun failedFieldListShowsAToast() {
        // The server rejects this token, so the field list fails and a toast appears.
        PreferenceHelper.defaultPrefs(app).edit().putString("access_token", "unknown").apply()
        Robolectric.buildActivity(DssView::class.java).setup()
        TestApi.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Gagal memuat data", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tappingAFieldOpensItsFilterDialogWithEachValueAndItsCount() {
        val dss = chooser()
        dss.dssContainerView.findViewWithTag<View>("KodeKelamin").performClick()
        TestApi.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("KodeKelamin", dialog.findViewById<TextView>(R.id.txtfieldName).text.toString())
        // The field has two values, L on 4 records and P on 3, and the dialog lists each with its
        // count.
        assertEquals("(2)", dialog.findViewById<TextView>(R.id.txtCount).text.toString())
        val list = dialog.findViewById<ListView>(R.id.myListView)
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        assertEquals(listOf("L (4)", "P (3)"), rows.map { it.findViewById<TextView>(R.id.row_value_textview).text.toString() })

        // Checking the second row selects only that item and makes P the sole selected category.
        rows[1].findViewById<CheckBox>(R.id.row_value_checkbox).performClick()
        val adapter = list.adapter as AdapterRowValues
        assertEquals(listOf(false, true), adapter.list.map { it.isSelected })
        assertEquals(listOf("P"), adapter.selectedCategories)
        dialog.findViewById<Button>(R.id.btnCancel).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun tableShowsTheCopiedPivotPageWithTheFieldsAndTheDataUrl() {
        val intent = Intent(app, tabledssView::class.java)
            .putStringArrayListExtra("rows", arrayListOf("Esl1", "KodeKelamin"))
            .putStringArrayListExtra("columns", arrayListOf("Generasi"))
        // The activity is built straight from an intent, so the table is tested without the
        // chooser.
        val table = Robolectric.buildActivity(tabledssView::class.java, intent).setup().get()
        val web = table.findViewById<WebView>(R.id.webView)
        assertTrue(web.settings.javaScriptEnabled)
        val page = Uri.parse(shadowOf(web).lastLoadedUrl)
        // The page's path is the pivot.html file in the external files folder, and the url
        // parameter carries the token from the login.
        assertEquals(File(table.getExternalFilesDir(null), "pivot.html").path, page.path)
        assertEquals("Esl1,KodeKelamin", page.getQueryParameter("rows"))
        assertEquals("Generasi", page.getQueryParameter("columns"))
        assertEquals("${TestApi.url}api/dss/data?token=$token", page.getQueryParameter("url"))
    }
}
