/*
 * Turns a list of Company entries into RecyclerView rows inflated from item_license. Each row gets
 * the company name and a text block with one line per library. The adapter only reads the list, by
 * position.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorberio.app.common.licenses.Company
import com.lorberio.lorberioCapture.R

/**
 * One row per [Company]: its name, then one line "library — licence" per library.
 */
class LicensesAdapter(private val companies: List<Company>) : RecyclerView.Adapter<LicensesAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val companyName: TextView = view.findViewById(R.id.companyName)
        val libraries: TextView = view.findViewById(R.id.libraries)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_license, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val company = companies[position]
        holder.companyName.text = company.name
        // A null library list yields empty text. Two libraries give two lines joined by a newline,
        // with no trailing newline.
        holder.libraries.text = company.libraries.orEmpty().joinToString("\n") { "${it.name} — ${it.license}" }
    }

    override fun getItemCount(): Int = companies.size
}
