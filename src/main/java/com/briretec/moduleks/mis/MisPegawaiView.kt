/*
 * Shows a list of employees for one statistics category, fetched from the server with the
 * category, `esl`, `rowdata` and `cattype` values passed in the launching Intent. `onCreate` reads
 * those extras and calls `init`, which picks the heading and calls `loadData`. `loadData` runs the
 * `service.pegawai` request on an IO thread and handles the result on the main thread. The result
 * fills the list, the count and the Excel export button, or shows a dialog that closes the screen
 * when there is no data. The menu's search box filters the adapter, and tapping a row opens a
 * sliding panel with that employee's details and a link to their life-history screen.
 */
package com.briretec.moduleks.mis

import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import com.briretec.moduleks.Constant
import com.briretec.moduleks.R
import com.briretec.moduleks.adapter.statistikAdapterPegawai
import com.briretec.moduleks.api.ApiService
import com.briretec.moduleks.utils.PreferenceHelper
import com.rahman.dialog.Utilities.SmartDialogBuilder
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_mis_pegawai_view.*

class MisPegawaiView : AppCompatActivity() {

    // `kategori` selects the branch in `init`, and `esl` is shown both as the unit header and in
    // the detail panel; all four strings stay empty when the Intent lacks the extra.
    var kategori: String = ""
    var esl: String = ""
    var rowdata: String = ""
    var cattype: String = ""
    // Assigned only in `onCreateOptionsMenu`, so `onBackPressed` relies on the menu having been
    // created first.
    lateinit var searchView: SearchView
    // Assigned only after a non-empty response, which is why the search callbacks check
    // `isInitialized` before filtering.
    lateinit var adapter: statistikAdapterPegawai
    var service: ApiService = ApiService.Factory.create()
    // Holds the request subscription so `onDestroy` can drop it and no callback touches views
    // after the screen is gone.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mis_pegawai_view)

        kategori = intent.getStringExtra("kategori") ?: ""
        esl = intent.getStringExtra("esl") ?: ""
        cattype = intent.getStringExtra("cattype") ?: ""
        rowdata = intent.getStringExtra("rowdata") ?: ""
        unitTitle.text = esl

        mback.setOnClickListener {
            finish()
        }

        // The detail panel starts fully hidden, and the close button only collapses it;
        // `onItemClick` later expands it.
        panel_layout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN)

        closeSlide.setOnClickListener {
            panel_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED)
        }

        // `init` starts the network load, so the views it touches must already be inflated by
        // `setContentView`.
        init()
        // The `title` property goes through the Activity's `setTitle(CharSequence)`, not the
        // `setTitle(String)` below, so it sets the window title rather than `title_bar`.
        this.title = getString(R.string.title_mis)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // An open search box is collapsed first, and a second back press leaves the screen.
        if (!searchView.isIconified) {
            searchView.onActionViewCollapsed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.searchmenu, menu)
        val searchItem: MenuItem = menu!!.findItem(R.id.action_search)
        if (searchItem != null) {
            searchView = searchItem.actionView as SearchView
            val searchText = searchView.findViewById<EditText>(R.id.search_src_text)
            searchText.setTextColor(resources.getColor(android.R.color.black))
            searchText.setHintTextColor(resources.getColor(android.R.color.darker_gray))
            searchText.setBackgroundColor(resources.getColor(android.R.color.white))
            searchView.setOnCloseListener {
                true
            }
            searchText.hint = "Pencarian"
            val searchplate = searchView.findViewById<View>(R.id.search_plate)
            searchplate.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Filtering happens only on submit; returning false keeps the SearchView's default
                // submit handling.
                override fun onQueryTextSubmit(query: String): Boolean {
                    if (::adapter.isInitialized) {
                        adapter.filter(query)
                    }
                    return false
                }

                // Typing alone never filters the list.
                override fun onQueryTextChange(s: String): Boolean {
                    return false
                }
            })
            // Closing the search clears the filter by passing an empty query; returning true marks
            // the close as handled.
            searchView.setOnCloseListener {
                searchView.onActionViewCollapsed()
                if (::adapter.isInitialized) {
                    adapter.filter("")
                }
                true
            }
            val searchManager =
                getSystemService(Context.SEARCH_SERVICE) as SearchManager
            searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        }
        return super.onCreateOptionsMenu(menu)
    }

    @SuppressLint("CheckResult")
    fun loadData(cat: String, name: String) {
        val token = PreferenceHelper.defaultPrefs(this).getString("access_token", "")
        // Only `esl` and `rowdata` are URI-encoded, so an `esl` of "Eselon II" is sent as
        // "Eselon%20II", while `name`, `cat` and `token` go in as they are; this URL is used only
        // for the Excel export.
        val alamatUrl = "${Constant.BASE_URL}api/statistik/pegawai?" +
                "name=$name&catype=$cat&esl=${Uri.encode(esl)}&rowdata=${Uri.encode(rowdata)}&token=$token"
        loadingbar.visibility = View.VISIBLE
        // `subscribeOn` puts the request on the IO scheduler wherever it appears in the chain, and
        // `observeOn` delivers both callbacks on the main thread so they can update views.
        disposables.add(service.pegawai(name, cat, esl, rowdata, token!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { listPegawai ->
                    loadingbar.visibility = View.GONE
                    // With no employees, a dialog the user cannot cancel is shown, and its only
                    // button closes the activity.
                    if (listPegawai.pegawai.isEmpty()) {
                        SmartDialogBuilder(this)
                            .setTitle("Info")
                            .setSubTitle("Data Pegawai tidak ada")
                            .setCancalable(false)
                            .setNegativeButtonHide(true)
                            .setPositiveButton("Kembali") { smartDialog ->
                                smartDialog.dismiss()
                                finish()
                            }.build().show()
                    } else {
                        // The export button gets its action only once data exists, reusing the
                        // same query URL with `excel=true` appended and handing it to whatever app
                        // handles `ACTION_VIEW`.
                        exportToExcel.setOnClickListener {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("$alamatUrl&excel=true")
                                )
                            )
                        }
                        // A new adapter is built on each successful load, and the search box
                        // filters this instance.
                        adapter = statistikAdapterPegawai(
                            this,
                            listPegawai.pegawai
                        )
                        listView.adapter = adapter
                        // A row tap expands the panel and copies the tapped item's fields into it;
                        // age and length of service get a " Tahun" suffix.
                        adapter.onItemClick = {
                            panel_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
                            unit.text = esl
                            nipPegawai.text = it.nIP
                            nipbaru.text = it.nIP18
                            namaPegawai.text = it.namaLengkap
                            golongan.text = it.kodeGolonganRuang
                            jenjangjabatan.text = it.jenjangJabatan
                            jabatanPegawai.text = it.jabatan
                            usia.text = "${it.usiaTahun} Tahun"
                            statuspegawai.text = it.statusPegawai
                            masakerja.text = "${it.masakerjatahun} Tahun"
                            jeniskepegawaian.text = it.jenisKepegawaian
                            downloaddrh.setOnClickListener { view ->
                                startActivity(
                                    Intent(
                                        this,
                                        RiwayatHidupView::class.java
                                    ).also { intent ->
                                        intent.putExtra("idpegawai", it.iDPegawai)
                                        // The life-history screen receives both the employee id
                                        // and a complete URL that carries the same token used for
                                        // this list.
                                        intent.putExtra(
                                            "url", "${Constant.BASE_URL}api/statistik/" +
                                                    "riwayat-hidup?idpegawai=${it.iDPegawai}&token=$token"
                                        )
                                    })
                            }
                        }
                        // Shows the size of the whole response list, so it does not change when
                        // the search filters the adapter.
                        Count.text = listPegawai.pegawai.size.toString()
                    }
                },
                {
                    // On failure the loading bar is hidden and a toast tells of it.
                    it.printStackTrace()
                    // On failure the loading bar is hidden in the same way as on success, so it
                    // never stays visible.
                    loadingbar.visibility = View.GONE
                    Toast.makeText(this, "Gagal memuat data", Toast.LENGTH_LONG).show()
                }))
    }

    // Maps `kategori` to a heading and description, then loads with that category constant as
    // `name` and `cattype` as `cat`. For example, `Constant.USIA` sets the heading to "Usia". If
    // `kategori` matches none of the seven constants, no request is made.
    fun init(){
        if (kategori == Constant.STATUS_PEGAWAI) {
            setTitle("Status Pegawai")
            textdesc.text = "${getString(R.string.statistik_desk)} Status Pegawai"
           loadData(cattype, Constant.STATUS_PEGAWAI)
        } else if (kategori == Constant.GENERASI) {
            setTitle("Generasi")
            textdesc.text = "${getString(R.string.statistik_desk)} Generasi"
            loadData(cattype, Constant.GENERASI)
        } else if (kategori == Constant.JABATAN) {
            setTitle("Jabatan ")
            textdesc.text = "${getString(R.string.statistik_desk)} Jabatan"
            loadData(cattype, Constant.JABATAN)
        }
        else if (kategori == Constant.GOLONGAN) {
            setTitle("Golongan")
            textdesc.text = "${getString(R.string.statistik_desk)} Golongan"
            loadData(cattype, Constant.GOLONGAN)
        }
        else if (kategori == Constant.PENDIDIKAN) {
            setTitle("Pendidikan")
            textdesc.text = "${getString(R.string.statistik_desk)} Pendidikan"
            loadData(cattype, Constant.PENDIDIKAN)
        }
        else if (kategori == Constant.USIA) {
            setTitle("Usia")
            textdesc.text = "${getString(R.string.statistik_desk)} Usia"
            loadData(cattype, Constant.USIA)
        }
        else if (kategori == Constant.JENIS_KELAMIN) {
            setTitle("Jenis Kelamin")
            textdesc.text = "${getString(R.string.statistik_desk)} Jenis Kelamin"
            loadData(cattype, Constant.JENIS_KELAMIN)
        }
    }

    // This overload takes a String, so the `setTitle("…")` calls in `init` resolve here and write
    // to the `title_bar` view instead of the window title.
    fun setTitle(str: String) {
        title_bar.text = str
    }
}
