/*
 * Shows a screen of field chips fetched from the API and lets the user drag them into a grid's
 * right and bottom areas before opening a table screen. loadData requests the field list on an IO
 * thread, builds one blue TextView per entry, tags it with the entry's COLUMN_NAME and hands the
 * views to the DragDropStaggeredGrid. Tapping a chip opens a dialog whose value list is fetched
 * per field. The process button reads the tags of whatever views sit in the grid's right and
 * bottom layouts and passes them on as row and column lists. Both requests share one
 * CompositeDisposable, which is cleared when the activity is destroyed.
 */
package com.briretec.moduleks.dss

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briretec.moduleks.R
import com.briretec.moduleks.api.ApiService
import com.briretec.moduleks.model.rowValueDss
import com.briretec.moduleks.utils.PreferenceHelper
import com.briretec.moduleks.widget.DragDropStaggeredGrid
import com.briretec.moduleks.widget.Draggable
import com.rahman.dialog.Activity.SmartDialog
import com.rahman.dialog.ListenerCallBack.SmartDialogClickListener
import com.rahman.dialog.Utilities.SmartDialogBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class DssView : AppCompatActivity() , Draggable {
    lateinit var dssContainerView: DragDropStaggeredGrid
    var service: ApiService = ApiService.create()
    /**
     * Holds the field-list request and every filter-dialog request so that they can be disposed
     * together in onDestroy.
     */
    private val disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dss_view)
        dssContainerView = findViewById(R.id.dssContainerView)
        // The activity registers itself as the grid's drag callback, so the grid calls dragging
        // and dragEnded below.
        dssContainerView.setCallback(this)
        loadData()
        findViewById<ImageButton>(R.id.mback).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun onDestroy() {
        // Clearing disposes any request still running, so its consumers cannot build views or show
        // dialogs for an activity that is being destroyed.
        disposables.clear()
        super.onDestroy()
    }

    fun loadData() {
        val list = ArrayList<TextView>()
        val token =
            PreferenceHelper.defaultPrefs(this).getString("access_token", "")!!
        // The request runs on an IO thread through subscribeOn, and observeOn moves both consumers
        // onto the main thread, because they create views and toasts.
        disposables.add(service.getFieldDss(
            token
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer {
                    val gson = Gson()
                    // If the "fielddss" key is missing, the cast fails inside the consumer. The
                    // error consumer then receives it.
                    val response = gson.fromJson<Any>(
                        it.string(),
                        object : TypeToken<Map<String?, List<Map<String?, Any?>>?>?>() {}.type
                    )
                            as Map<String, List<Map<String, Any>>>
                    val fields = response["fielddss"] as List<Map<String, Any>>

                    for (m in fields) {
                        val fieldDssText = TextView(this)
                        // The tag is what tags() reads later, so it is the value passed on to the
                        // next screen. A missing COLUMN_NAME key gives the text "null" rather than
                        // an exception.
                        fieldDssText.tag = "${m["COLUMN_NAME"]}"
                        fieldDssText.setBackgroundColor(Color.parseColor("#173FAE"))
                        fieldDssText.setTextColor(Color.WHITE)
                        Log.i("fielddss", fieldDssText.tag.toString())
                        fieldDssText.text = "${m["COLUMN_NAME"]}"
                        fieldDssText.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                showDialogFilter("${m["COLUMN_NAME"]}")
                            }
                        })
                        list.add(fieldDssText)
                    }
                    // The grid receives the views only after all of them are built, so a failed or
                    // empty response leaves it without views from this call.
                    dssContainerView.setViews(list, 10)
                    // The process button gets its listener only here, once the field list has
                    // loaded. Each successful load sets the listener again.
                    findViewById<AppCompatButton>(R.id.btnProses).setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            // The dialog appears only when both target areas are empty. If either
                            // one holds a view, the screen opens, and the other list may be empty.
                            if (dssContainerView.rightLayout.childCount<=0 && dssContainerView.bottomLayout.childCount<=0){
                                SmartDialogBuilder( this@DssView)
                                    .setTitle("Info")
                                    .setSubTitle("Pilih Field terlebih dahulu")
                                    .setCancalable(false)
                                    .setNegativeButtonHide(true)
                                    .setPositiveButton("OK", object : SmartDialogClickListener {
                                        override fun onClick(smartDialog: SmartDialog) {
                                            smartDialog.dismiss()
                                        }
                                    })
                                    .build().show()
                            }else {
                                val intent = Intent(this@DssView, tabledssView::class.java)
                                intent.putStringArrayListExtra("rows", tags(dssContainerView.rightLayout))
                                intent.putStringArrayListExtra("columns", tags(dssContainerView.bottomLayout))
                                startActivity(intent)
                            }
                        }

                    })


                },
                Consumer<Throwable> {
                    it.printStackTrace()
                    Toast.makeText(this, "Gagal memuat data", Toast.LENGTH_LONG).show()
                }
            ))
    }

    /**
     * Reads each child's tag in child order, for example children tagged "A" then "B" give ["A",
     * "B"], and a child with no tag contributes "null".
     */
    private fun tags(layout: ViewGroup) = ArrayList((0 until layout.childCount).map { "${layout.getChildAt(it).tag}" })

    override fun dragging(localStateView: View, view: View?) {
        Log.i("i", "dragging")
    }

    override fun dragEnded(localStateView: View, view: View?) {
    }

    /**
     * Each tap creates a new Dialog and starts a new request. The dialog is shown only after the
     * values load, and on failure only a toast appears.
     */
    internal fun showDialogFilter(namaField:String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_filter_dss)
        val text = dialog.findViewById<TextView>(R.id.txtfieldName)
        text.text = namaField

        val dialogButton = dialog.findViewById<Button>(R.id.btnCancel)
        dialogButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })

        val values = ArrayList<rowValueDss>()
        val token =
            PreferenceHelper.defaultPrefs(this).getString("access_token", "")!!
        disposables.add(service.getFieldRowsDss(
            namaField,token
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer {
                    val gson = Gson()
                    val response = gson.fromJson<Any>(
                        it.string(),
                        object : TypeToken<Map<String?, List<Map<String?, Any?>>?>?>() {}.type
                    )
                            as Map<String, List<Map<String, Any>>>
                    // As in loadData, a missing "data" key makes this cast fail inside the
                    // consumer, and the error consumer handles it.
                    val rows = response["data"] as List<Map<String, Any>>

                    for (m in rows) {
                        val name =  "${m["name"]}"
                        // Gson reads an untyped JSON number as a Double, so a count of 3 arrives
                        // as 3.0 and becomes the string "3.0", then 3.0, then 3. A missing or
                        // non-numeric count throws NumberFormatException, which goes to the error
                        // consumer.
                        val count =  "${m["count"]}".toDouble().toInt()
                        values.add(rowValueDss(name,count , false))
                    }
                    val txtCount = dialog.findViewById<TextView>(R.id.txtCount)
                    // The number shown is how many value rows came back, not the sum of their
                    // counts.
                    txtCount.text = "(${rows.size})"
                    val adapter =
                        AdapterRowValues(this, R.layout.row_filter_dss, values)
                    val listView = dialog.findViewById<ListView>(R.id.myListView)
                    listView.adapter = adapter
                    dialog.show()
                },
                Consumer<Throwable> {
                    it.printStackTrace()
                    Toast.makeText(this, "Gagal memuat data", Toast.LENGTH_LONG).show()
                }
            ))
    }

}
