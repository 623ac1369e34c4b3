/*
 * Shows per-unit staff statistics for one category at one organisational level, and lets the user
 * drill down to the next level. onCreate reads the intent extras and turns the incoming index into
 * the level column name in cattype. init then picks the title and calls loadData, which fetches
 * rows on an IO thread and sums each row's numeric columns into a unit total. It then fills the
 * list and wires the sliding detail panel. Clicking a unit name in the panel starts this same
 * activity again with the next index, the current level as parent and the unit name as query.
 * Search filters the list only after the adapter has been created by a successful load.
 */
package com.briretec.moduleks.mis

import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briretec.moduleks.Constant
import com.briretec.moduleks.R
import com.briretec.moduleks.adapter.statistikAdapter
import com.briretec.moduleks.adapter.statistikAdapterDetail
import com.briretec.moduleks.api.ApiService
import com.briretec.moduleks.utils.PreferenceHelper
import com.rahman.dialog.Utilities.SmartDialogBuilder
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_mis_laporan_view.*

class MisLaporanView : AppCompatActivity() {
    // Category key passed in by the caller; init and the drill-down switch compare it against the
    // Constant category values.
    var kategori = "";
    // Level column name of the previous screen, sent to the server as the parent filter; empty on
    // the top level.
    var parent = "";
    // Unit name chosen on the previous screen, sent as the query filter alongside parent.
    var query = "";
    // Name of the column holding the unit name at this level, built from index as "esl" followed
    // by the number.
    var cattype = "";
    // Level number after onCreate increments it; it also limits how deep the drill-down goes.
    var index = 0;
    lateinit var searchView:SearchView;
    lateinit var adapter:statistikAdapter
    var service = ApiService.create();
    // Holds the pending request so onDestroy can dispose it.
    private val disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mis_laporan_view)
        kategori = intent.getStringExtra("kategori")
        parent = intent.getStringExtra("parent") ?: "";
        query = intent.getStringExtra("query") ?: "";
        // The caller passes the previous level, so an extra of 0 (or none) becomes index 1 and
        // cattype "esl1", and an extra of 1 becomes "esl2".
        index = intent.getIntExtra("index",0);
        index++;
        cattype = "esl$index"
        mback.setOnClickListener { finish() }
        // The detail panel stays hidden until a unit in the list is clicked.
        panel_layout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN)
        // Closing collapses the panel to its peek state rather than hiding it again.
        closeSlide.setOnClickListener {
            panel_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        title = getString(R.string.title_mis)
        init();
    }

    override fun onDestroy() {
        // Disposing the request here stops its callbacks from touching this activity's views after
        // it is gone.
        disposables.clear()
        super.onDestroy()
    }

    // When the search field is open, back closes it first; only a second press leaves the screen.
    override fun onBackPressed() {
        if (!searchView.isIconified){
            searchView.onActionViewCollapsed()
        }else{
            super.onBackPressed()
        }
    }

    // Builds the toolbar search field; searchView is assigned here, and onBackPressed relies on
    // it.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.searchmenu, menu);
        val item = menu!!.findItem(R.id.action_search)
        if (item != null) {
            searchView = MenuItemCompat.getActionView(item) as SearchView;
            val searchEditText = searchView.findViewById(R.id.search_src_text) as EditText;
            searchEditText.setTextColor(resources.getColor(android.R.color.black));
            searchEditText.setHintTextColor(resources.getColor(android.R.color.darker_gray));
            searchEditText.setBackgroundColor(resources.getColor(android.R.color.white));
            searchView.setOnCloseListener(SearchView.OnCloseListener { true })
            searchEditText.hint = "Pencarian";
            searchView.findViewById<View>(R.id.search_plate)
                    .setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Filtering runs only on submit; onQueryTextChange returns false, so typing alone
                // does not change the list. Returning false leaves the submit to SearchView's
                // default handling as well.
                override fun onQueryTextSubmit(search: String): Boolean {
                    // The adapter only exists once data has been loaded
                    if (::adapter.isInitialized) {
                        adapter.filter(search)
                    }
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            })
            // This listener takes the place of the one set a few lines above. It collapses the
            // field and clears the filter so the full list returns.
            searchView.setOnCloseListener {
                searchView.onActionViewCollapsed()
                if (::adapter.isInitialized) {
                    adapter.filter("")
                }
                true
            }
            // Links the field to this activity's searchable configuration.
            val searchManager = this.getSystemService(Context.SEARCH_SERVICE) as SearchManager
            searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        }
        return super.onCreateOptionsMenu(menu);
    }
    // Loads the rows for one category and level, builds the list with per-unit and overall totals,
    // and sets up the export button and the click handlers that depend on the response.
    @SuppressLint("SetTextI18n", "WrongConstant")
    fun loadData(cat: String,name:String){
        var jumlah = 0;
        var datas: ArrayList<HashMap<String, String>> = ArrayList();
        // An absent token is sent as an empty string.
        val apiKey = PreferenceHelper.defaultPrefs(this)
                .getString("access_token", "")
        // The same filters as the API call are put into a plain URL; the export button later opens
        // it with excel=true appended.
        val url = "${Constant.BASE_URL}api/statistik?name=$name&catype=$cat&parent=$parent&query=${Uri.encode(query)}&token=$apiKey"
        loadingbar.visibility = View.VISIBLE;
        // Work is subscribed on the IO scheduler and results are delivered on the main thread, so
        // the view updates below run on the UI thread.
        disposables.add(service.statistik(name,cat,parent,query,apiKey!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    loadingbar.visibility = View.GONE;
                    exportToExcel.setOnClickListener {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url+"&excel=true"))
                            startActivity(intent)
                    }
                    val gson = Gson()
                    val dataMapType = object : TypeToken<Map<String, List<Map<String, Any>>>>() {}.type
                    val list = gson.fromJson<Map<String, List<Map<String, Any>>>>(it.string(), dataMapType)
                    val unitRows = list["data"]!!;
                    // With no rows, a dialog that cannot be cancelled is shown, and its only
                    // button closes this screen.
                    if (unitRows.isEmpty()){
                        SmartDialogBuilder(this)
                                .setTitle("Info")
                                .setSubTitle("Data Unit Eselon $index tidak ada")
                                .setCancalable(false)
                                .setNegativeButtonHide(true)
                                .setPositiveButton("Kembali") {
                                    it.dismiss()
                                    finish()
                                }
                                .build()
                                .show();
                    }else {
                        // i records each row's position in unitRows, so a click can find the raw
                        // row again through the string stored under "index".
                        var i = 0;
                        for (item in unitRows) {
                            var wrap = HashMap<String, String>()
                            wrap["index"] = i.toString();
                            // The cell under the current level column is the unit name; every
                            // other cell is counted as a number.
                            wrap["nama"] = item[cattype].toString();
                            var jumlahUnit = 0;
                            for ((key, value) in item) {
                                if (key != cattype) {
                                    // Example: for the row {"esl1": "Unit A", "x": 12, "y": 3},
                                    // the values arrive as 12.0 and 3.0, so jumlahUnit is 15 and
                                    // "Unit A" is skipped because it is the name column.
                                    jumlahUnit += value.toString().toDouble().toInt();
                                }
                            }
                            wrap["jumlah"] = "$jumlahUnit";
                            // jumlah is the total over all units and is shown in Count once the
                            // loop ends.
                            jumlah += jumlahUnit;
                            datas.add(wrap);
                            i++;
                        }
                        adapter = statistikAdapter(this, datas);
                        listView.adapter = adapter;
                        Count.text = jumlah.toString();
                        // A click expands the panel, shows the unit's name and total, and fills
                        // the detail list from the unit's raw row. A detail click opens
                        // MisPegawaiView with the category, unit name, level column and the
                        // selected row data.
                        adapter.onItemClick = { t ->
                            panel_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
                            unit.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                            unit.text = t["nama"];
                            jumlahperunit.text = t["jumlah"]
                            var unitRow = unitRows[t["index"]!!.toInt()];
                            var itemAdapter = statistikAdapterDetail(this, unitRow);
                            listViewDetail.adapter = itemAdapter;
                            itemAdapter.onItemClick = { data ->
                                var intent = Intent(this, MisPegawaiView::class.java);
                                intent.putExtra("kategori", kategori);
                                intent.putExtra("esl",t["nama"]);
                                intent.putExtra("cattype","esl$index")
                                intent.putExtra("rowdata",data);
                                startActivity(intent);
                            }
                            if (index <= 5) {
                                // Reached only while index is 5 or less, so units on the "esl6"
                                // level or deeper do not drill further.
                                unit.setOnClickListener {
                                    var intent = Intent(this, MisLaporanView::class.java)
                                    // The already incremented index is passed on, and the new
                                    // screen adds one more, so level 2 opens level 3.
                                    intent.putExtra("index", index);
                                    // The current level column becomes the parent filter of the
                                    // next screen, and the clicked unit name becomes its query.
                                    intent.putExtra("parent", cattype);
                                    intent.putExtra("query", t["nama"]);
                                    // The category is forwarded unchanged; a name matching none of
                                    // these branches starts nothing.
                                    when (name) {
                                        Constant.STATUS_PEGAWAI -> {
                                            intent.putExtra("kategori", Constant.STATUS_PEGAWAI);
                                            startActivity(intent);
                                        }
                                        Constant.GENERASI -> {
                                            intent.putExtra("kategori", Constant.GENERASI);
                                            startActivity(intent);
                                        }
                                        Constant.GOLONGAN -> {
                                            intent.putExtra("kategori", Constant.GOLONGAN);
                                            startActivity(intent);
                                        }
                                        Constant.JABATAN -> {
                                            intent.putExtra("kategori", Constant.JABATAN);
                                            startActivity(intent);
                                        }
                                        Constant.JENIS_KELAMIN -> {
                                            intent.putExtra("kategori", Constant.JENIS_KELAMIN);
                                            startActivity(intent);
                                        }
                                        Constant.USIA -> {
                                            intent.putExtra("kategori", Constant.USIA);
                                            startActivity(intent);
                                        }
                                        Constant.PENDIDIKAN -> {
                                            intent.putExtra("kategori", Constant.PENDIDIKAN);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            }
                        }
                    }
            },{
                // On a failed request the loader is hidden and a toast is shown; the adapter stays
                // unset, so search does nothing.
                it.printStackTrace();
                loadingbar.visibility = View.GONE;
                Toast.makeText(this, "Gagal memuat data", Toast.LENGTH_LONG).show()
            }))
    }

    // Maps kategori to a title, description and API name. A value matching no branch leaves the
    // screen empty, and no request is made.
    fun init(){
        when(kategori){
            Constant.STATUS_PEGAWAI -> {
                setTitle("Status Pegawai");
                textdesc.text = "${getString(R.string.statistik_desk)} Status Pegawai";
                loadData(cattype,Constant.STATUS_PEGAWAI);
            }
            Constant.GENERASI -> {
                setTitle("Generasi")
                textdesc.text = "${getString(R.string.statistik_desk)} Generasi";
                loadData(cattype,Constant.GENERASI);
            }
            Constant.JABATAN -> {
                setTitle("Jabatan ")
                textdesc.text = "${getString(R.string.statistik_desk)} Jabatan";
                loadData(cattype,Constant.JABATAN);
            }
            Constant.GOLONGAN -> {
                setTitle("Golongan")
                textdesc.text = "${getString(R.string.statistik_desk)} Golongan";
                loadData(cattype,Constant.GOLONGAN);
            }
            Constant.PENDIDIKAN -> {
                setTitle("Pendidikan");
                textdesc.text = "${getString(R.string.statistik_desk)} Pendidikan";
                loadData(cattype,Constant.PENDIDIKAN);
            }
            Constant.USIA -> {
                setTitle("Usia")
                textdesc.text = "${getString(R.string.statistik_desk)} Usia";
                loadData(cattype,Constant.USIA);
            }
            Constant.JENIS_KELAMIN -> {
                setTitle("Jenis Kelamin");
                textdesc.text = "${getString(R.string.statistik_desk)} Jenis Kelamin";
                loadData(cattype,Constant.JENIS_KELAMIN);
            }
        }
    }

    // Writes to the title_bar view. The title assignment in onCreate goes to the framework's
    // CharSequence setter instead, not to this String overload.
    fun setTitle(str: String) {
        title_bar.text = str
    }

}
