/*
 * Shows the report category menu and opens MisLaporanView for whichever category button was
 * tapped. onCreate sets the back button to close this screen. onclick maps the id of the tapped
 * view to a Constant category.
 */
package com.briretec.moduleks.mis

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import com.briretec.moduleks.Constant
import com.briretec.moduleks.R

class MenuLaporan() : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mis_laporan)
        findViewById<ImageButton>(R.id.mback).setOnClickListener{
            finish()
        }
    }

    /**
     * Each of the seven matched ids sends its category under "kategori" and index 0. Any other id
     * starts nothing, because startActivity is only called inside a branch.
     */
    fun onclick(view:View){
        // One intent is built first, and only the branch that matches fills it and launches it.
        val intent = Intent(this, MisLaporanView::class.java)
        when(view.id){
            R.id.generasi -> {
                intent.putExtra("kategori",Constant.GENERASI)
                intent.putExtra("index",0)
                startActivity(intent)
            }
            R.id.jabatan -> {
                intent.putExtra("kategori",Constant.JABATAN)
                intent.putExtra("index",0)
                startActivity(intent)
            }
            R.id.golongan -> {
                intent.putExtra("kategori",Constant.GOLONGAN)
                intent.putExtra("index",0)
                startActivity(intent)
            }
            R.id.pendidikan -> {
                intent.putExtra("kategori",Constant.PENDIDIKAN)
                intent.putExtra("index",0)
                startActivity(intent)
            }
            R.id.jeniskelamin -> {
                intent.putExtra("kategori",Constant.JENIS_KELAMIN)
                intent.putExtra("index",0)
                startActivity(intent)
            }
            R.id.usia -> {
                intent.putExtra("kategori",Constant.USIA)
                intent.putExtra("index",0)
                startActivity(intent)
            }
            R.id.status_pegawai -> {
                intent.putExtra("kategori",Constant.STATUS_PEGAWAI)
                intent.putExtra("index",0)
                startActivity(intent)
            }
        }
    }
}
