/*
 * Shows a scrolling list of licenses. onCreate styles the status bar, inflates the layout, and has
 * setupLicenses parse a JSON array of Company entries from a raw resource with Moshi. It then
 * hands that list to a vertical RecyclerView adapter. setupLicenses must run before the adapter is
 * built, because it fills the lateinit companies field. The toolbar's up button closes the screen.
 */
package com.lorberio.lorberioCapture.feature.licenses

import adapters.LicensesAdapter
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorberio.app.common.licenses.Company
import com.lorberio.lorberioCapture.R
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import databinding.LicensesBinding
import okio.BufferedSource
import okio.buffer
import okio.source
import java.io.InputStream

class LicensesActivity: AppCompatActivity() {

    private lateinit var binding : LicensesBinding
    /**
     * Set only by setupLicenses; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var companies: List<Company>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val w: Window = window

        // From API 23 the bar gets the toolbar colour with dark icons. Below API 30 this uses the
        // older flag, which replaces every other systemUiVisibility flag. From API 30 it uses the
        // insets controller, where the mask limits the change to the light-status-bar bit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            w.statusBarColor = ContextCompat.getColor(this, R.color.toolbarBackground)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                w.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                w.decorView.windowInsetsController?.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        }

        binding = LicensesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must come before the adapter is created on the next lines, since it is what fills
        // companies.
        setupLicenses()

        binding.recyclerView.apply {
            adapter = LicensesAdapter(companies)
            // The list never changes after parsing, so item changes need not resize the
            // RecyclerView.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@LicensesActivity, RecyclerView.VERTICAL, false)
        }

        setSupportActionBar(binding.toolbar)
        // The !! relies on setSupportActionBar, just above, having installed the toolbar as the
        // action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupLicenses() {
        val moshi = Moshi.Builder().apply {
            // The reflective Kotlin factory maps JSON fields onto Company's Kotlin properties.
            this.add(KotlinJsonAdapterFactory())
        }.build()

        val inputStream: InputStream = resources.openRawResource(com.lorberio.lorberioCapture.R.raw.licenses)

        // Generic erasure hides the element type of List<Company>, so Moshi needs this explicit
        // List-of-Company type.
        val listType = Types.newParameterizedType(List::class.java, Company::class.java)
        val jsonAdapter: JsonAdapter<List<Company>> = moshi.adapter(listType)
        val companiesBuffer: BufferedSource = inputStream.source().buffer()
        // fromJson gives null for a top-level JSON null, and the !! turns that into an exception.
        // Malformed JSON throws from fromJson itself; either way onCreate fails.
        companies = jsonAdapter.fromJson(companiesBuffer)!!
        inputStream.close()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }
}
