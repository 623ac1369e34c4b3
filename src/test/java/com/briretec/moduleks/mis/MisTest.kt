package com.briretec.moduleks.mis

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.briretec.moduleks.Constant
import com.briretec.moduleks.R
import com.briretec.moduleks.TestApi
import com.briretec.moduleks.adapter.statistikAdapterDetail
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MisTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var token: String

    @Before
    fun login() {
        token = TestApi.login(app)
    }

    private fun intent(type: Class<*>, vararg extras: Pair<String, Any>): Intent {
        val intent = Intent(app, type)
        for ((key, value) in extras) if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value as String)
        return intent
    }

    private fun <T : Activity> start(type: Class<T>, vararg extras: Pair<String, Any>): T =
        Robolectric.buildActivity(type, intent(type, *extras)).setup().get()

    private fun next(activity: Activity, type: Class<*>? = null): Intent =
        shadowOf(activity).nextStartedActivity.also { assertEquals(type?.name, it.component?.className) }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun loadedList(activity: Activity) =
        activity.findViewById<ListView>(R.id.listView).also { list -> TestApi.waitUntil { list.adapter != null } }

    private fun rows(list: ListView, first: Int, second: Int) =
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }.map { "${text(it, first)} ${text(it, second)}" }

    private fun clickRow(list: ListView, position: Int) = list.adapter.getView(position, null, list).performClick()

    /** The panel's state once its slide has settled (Robolectric draws no frames, so it is stepped here). */
    private fun panel(activity: Activity): SlidingUpPanelLayout.PanelState {
        val panel = activity.findViewById<SlidingUpPanelLayout>(R.id.panel_layout)
        repeat(60) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            panel.computeScroll()
        }
        return panel.panelState
    }

    @Test
    fun menuOpensEachCategoryAtTheFirstLevel() {
        val menu = start(MenuLaporan::class.java)
        val categories = mapOf(R.id.generasi to Constant.GENERASI, R.id.jabatan to Constant.JABATAN,
            R.id.golongan to Constant.GOLONGAN, R.id.pendidikan to Constant.PENDIDIKAN,
            R.id.jeniskelamin to Constant.JENIS_KELAMIN, R.id.usia to Constant.USIA,
            R.id.status_pegawai to Constant.STATUS_PEGAWAI)
        for ((id, kategori) in categories) {
            menu.findViewById<View>(id).performClick()
            val intent = next(menu, MisLaporanView::class.java)
            assertEquals(kategori, intent.getStringExtra("kategori"))
            assertEquals(0, intent.getIntExtra("index", -1))
        }
    }

    @Test
    fun statisticsShowUnitsWithTotalsTheirDetailAndExport() {
        val view = start(MisLaporanView::class.java, "kategori" to Constant.JENIS_KELAMIN, "index" to 0)
        val list = loadedList(view)
        assertEquals(listOf("Sekretariat Jenderal 4", "Direktorat Jenderal Pajak 3"), rows(list, R.id.name, R.id.jumlah))
        assertEquals("7", text(view.window.decorView, R.id.Count))

        view.findViewById<View>(R.id.exportToExcel).performClick()
        val export = next(view).data.toString()
        assertEquals("${TestApi.url}api/statistik?name=KodeKelamin&catype=esl1&parent=&query=&token=$token&excel=true", export)
        assertTrue(URL(export).readText().startsWith("esl1,L,P\r\nSekretariat Jenderal,2,2\r\n"))

        clickRow(list, 1)
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel(view))
        assertEquals("Direktorat Jenderal Pajak", text(view.window.decorView, R.id.unit))
        val detail = view.findViewById<ListView>(R.id.listViewDetail)
        assertEquals(listOf(" ", "L 2", "P 1"), rows(detail, R.id.nama, R.id.jumlah))
        val fractions = statistikAdapterDetail(view, mapOf("esl1" to "Biro Umum", "L" to 3.05, "P" to 12.0))
        assertEquals(listOf("3.05", "12"), (1..2).map { text(fractions.getView(it, null, detail), R.id.jumlah) })
        clickRow(detail, 2)
        val staff = next(view, MisPegawaiView::class.java)
        assertEquals(listOf(Constant.JENIS_KELAMIN, "Direktorat Jenderal Pajak", "esl1", "P"),
            listOf("kategori", "esl", "cattype", "rowdata").map { staff.getStringExtra(it) })

        view.findViewById<View>(R.id.unit).performClick()
        val drill = next(view, MisLaporanView::class.java)
        assertEquals(1, drill.getIntExtra("index", -1))
        assertEquals(listOf(Constant.JENIS_KELAMIN, "esl1", "Direktorat Jenderal Pajak"),
            listOf("kategori", "parent", "query").map { drill.getStringExtra(it) })
    }

    @Test
    fun searchFiltersUnitsAndStaffByNameAndClosingRestoresThem() {
        fun check(activity: Activity, search: SearchView, query: String, found: String, first: Int, second: Int) {
            val list = loadedList(activity)
            search.setQuery(query, true)
            assertEquals(listOf(found), rows(list, first, second))
            search.setQuery("", false)
            search.isIconified = true
            assertEquals(2, list.adapter.count)
        }
        val units = start(MisLaporanView::class.java, "kategori" to Constant.GENERASI, "index" to 0)
        check(units, units.searchView, "PAJAK", "Direktorat Jenderal Pajak 3", R.id.name, R.id.jumlah)
        val staff = start(MisPegawaiView::class.java, "kategori" to Constant.JENIS_KELAMIN, "esl" to "Biro Umum",
            "cattype" to "esl2", "rowdata" to "L")
        check(staff, staff.searchView, "andi", "Andi Wijaya 1", R.id.nama, R.id.no)
    }

    @Test
    fun drillDownListsTheUnitsUnderItsParentAndEmptyDataClosesThroughItsDialog() {
        val level2 = start(MisLaporanView::class.java, "kategori" to Constant.STATUS_PEGAWAI, "index" to 1,
            "parent" to "esl1", "query" to "Sekretariat Jenderal")
        assertEquals(listOf("Biro Umum 3", "Biro Hukum 1"), rows(loadedList(level2), R.id.name, R.id.jumlah))

        fun closesThroughDialog(activity: Activity, message: String) {
            TestApi.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog().window!!.decorView
            assertTrue(TestApi.views(dialog, TextView::class.java).any { it.text.toString() == message })
            TestApi.views(dialog, Button::class.java).single().performClick()
            assertTrue(activity.isFinishing)
            ShadowDialog.reset()
        }
        closesThroughDialog(start(MisLaporanView::class.java, "kategori" to Constant.STATUS_PEGAWAI, "index" to 2,
            "parent" to "esl2", "query" to "Biro Hukum"), "Data Unit Eselon 3 tidak ada")
        val noStaff = arrayOf("kategori" to Constant.USIA, "esl" to "Biro Hukum", "cattype" to "esl2", "rowdata" to "51-60")
        closesThroughDialog(start(MisPegawaiView::class.java, *noStaff), "Data Pegawai tidak ada")

        // Leaving before that empty list arrives shows no dialog on the closed screen.
        Robolectric.buildActivity(MisPegawaiView::class.java, intent(MisPegawaiView::class.java, *noStaff)).create().destroy()
        Thread.sleep(1000)
        ShadowLooper.idleMainLooper()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun staffListShowsTheUnitsStaffWithTheValueAndOpensTheirCv() {
        val view = start(MisPegawaiView::class.java, "kategori" to Constant.JENIS_KELAMIN, "esl" to "Biro Umum",
            "cattype" to "esl2", "rowdata" to "P")
        val list = loadedList(view)
        assertEquals(listOf("Siti Aminah 060001002"), rows(list, R.id.nama, R.id.nip))
        assertEquals("1", text(view.window.decorView, R.id.Count))

        clickRow(list, 0)
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel(view))
        assertEquals(listOf("Siti Aminah", "198505102010012002", "III/b", "41 Tahun", "15 Tahun"),
            listOf(R.id.namaPegawai, R.id.nipbaru, R.id.golongan, R.id.usia, R.id.masakerja).map { text(view.window.decorView, it) })
        view.findViewById<View>(R.id.downloaddrh).performClick()
        val cv = next(view, RiwayatHidupView::class.java)
        assertEquals("1002", cv.getStringExtra("idpegawai"))
        assertEquals("${TestApi.url}api/statistik/riwayat-hidup?idpegawai=1002&token=$token", cv.getStringExtra("url"))

        view.findViewById<View>(R.id.exportToExcel).performClick()
        val export = next(view).data.toString()
        assertTrue(export.endsWith("pegawai?name=KodeKelamin&catype=esl2&esl=Biro%20Umum&rowdata=P&token=$token&excel=true"))
        assertEquals(2, URL(export).readText().trim().lines().size)
    }

    @Test
    fun cvIsDownloadedIntoStorageAndHandedToPdfView() {
        val url = "${TestApi.url}api/statistik/riwayat-hidup?idpegawai=1001&token=$token"
        val view = start(RiwayatHidupView::class.java, "idpegawai" to "1001", "url" to url)
        val download = view.findViewById<View>(R.id.download)
        TestApi.waitUntil { download.visibility == View.VISIBLE }
        assertEquals(View.GONE, view.findViewById<View>(R.id.progressBar).visibility)
        val file = File(view.getRootDirPath(view), "riwayathidup1001.pdf")
        assertTrue(file.readText(Charsets.ISO_8859_1).run { startsWith("%PDF") && contains("Budi Santoso") })
        // pdfium's native library can't load here, so PDFView opening the file ends in its load error.
        TestApi.waitUntil { ShadowLog.getLogsForTag("PDFView").any { "nativeOpenDocument" in "${it.throwable}" } }

        download.performClick()
        assertEquals("$url&download=true", next(view).data.toString())
    }

    @Test
    fun failedCvDownloadShowsAToast() {
        val view = start(RiwayatHidupView::class.java, "idpegawai" to "1001",
            "url" to "${TestApi.url}api/statistik/riwayat-hidup?idpegawai=1001&token=unknown")
        TestApi.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Error in downloading file : server answered 401", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, view.findViewById<View>(R.id.download).visibility)
    }
}
