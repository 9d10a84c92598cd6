/*
 * Checks that the licenses screen lists exactly the entries of the raw licenses JSON. There must
 * be one row per company, titled with its name, and each row lists the company's libraries one per
 * line as name, dash and license.
 */
package com.lorberio.lorberioCapture.feature.licenses

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.R
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class LicensesTest {
    @Test
    fun listShowsTheEntriesOfTheDataFile() {
        val app = RuntimeEnvironment.getApplication()
        // The expected data is read from the raw resource itself, so the test follows any edit to
        // that file.
        val data = JSONArray(app.resources.openRawResource(R.raw.licenses).use { it.readBytes().decodeToString() })
        val list = Robolectric.buildActivity(LicensesActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(data.length(), list.adapter!!.itemCount)
        // Measuring and laying out at 100,000 pixels tall brings every row on screen, so each
        // position below has a view holder rather than null.
        list.measure(0, 0); list.layout(0, 0, 1000, 100_000)
        for (i in 0 until data.length()) {
            val company = data.getJSONObject(i)
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            assertEquals(company.getString("name"), row.findViewById<TextView>(R.id.companyName).text.toString())
            val libraries = company.getJSONArray("libraries")
            // For example, a library named X with license Y becomes "X — Y"; the lines are joined
            // by newlines in file order.
            val lines = (0 until libraries.length()).map { libraries.getJSONObject(it).let { l -> "${l.getString("name")} — ${l.getString("license")}" } }
            assertEquals(lines.joinToString("\n"), row.findViewById<TextView>(R.id.libraries).text.toString())
        }
    }
}
