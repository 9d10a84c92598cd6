/*
 * Shows the media list from the local compliance Room database in the gallery grid, and opens
 * DradeTorActivity when an item is chosen. onCreateView inflates the layout and builds the binding
 * by hand. onViewCreated then passes its RecyclerView to setupRecyclerView, which calls loadData
 * to attach the shared gallery observer to the DAO's list. The binding exists only from
 * onCreateView until onDestroyView, so every binding!! access must fall in that window.
 */
package app.gallery

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.db.migrations.AddLocalCaiEligibleMigration
import app.db.migrations.CreateCaiFilesMigration
import com.lorberio.lorberioCapture.databinding.FragmentCaiListBinding
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import com.lorberio.lorberioCapture.feature.dradetor.DradeTorActivity
import androidx.room.Room
import androidx.viewbinding.ViewBindings

class CaiListFragment : GalleryListFragment() {

    var binding: FragmentCaiListBinding? = null

    override fun onViewCreated(view: View, bundle: Bundle?) {

        val recyclerView = binding!!.recyclerView

        setupRecyclerView(recyclerView)
    }

    /**
     * Observes the media list of the local compliance database.
     */
    override fun loadData() {

        // Throws if the fragment is not attached, since getContext() is then null.
        val context = getContext()!!

        // Builds the shared database on first use with the application context, so it keeps no
        // reference to this fragment's activity, and with both migrations registered on the
        // builder.
        if (AppDatabase.instance == null) {
            synchronized(AppDatabase::class) {

                AppDatabase.instance =
                    Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "compliance.db")
                        .addMigrations(CreateCaiFilesMigration(),
                                       AddLocalCaiEligibleMigration())
                        .build()
            }
        }

        val appDatabase = AppDatabase.instance

        val mediaDao = appDatabase?.mediaDao()

        val files = mediaDao?.getAll()

        // Removing the observer first means a repeated loadData call leaves it attached once
        // instead of registering it twice; it is tied to the view lifecycle, not the fragment's.
        files?.removeObserver(galleryListObs)

        files?.observe(viewLifecycleOwner, galleryListObs)
    }

    override fun updateEmptyState(list: List<GalleryItem>) {

        // The placeholder shows only for an empty list: zero items shows it, and one or more hides
        // it.
        binding!!.emptyPlaceholder.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Trigger for item selection
     */
    override fun onItemClick(item: GalleryItem) {

        // The clicked GalleryItem reaches DradeTorActivity as the "item" extra.
        val intent = Intent(context, DradeTorActivity::class.java)
            .putExtra("item", item)

        startActivity(intent)
    }

    //region View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val root = inflater.inflate(R.layout.fragment_cai_list, container, false)

        // Each required child is looked up by id, and a missing one throws NullPointerException
        // naming its resource, so a broken layout fails here at inflation rather than on later
        // use.
        val emptyGraphic = ViewBindings.findChildViewById<ImageView>(root, R.id.emptyGraphic)

        if (emptyGraphic == null)

            root.resources.getResourceName(R.id.emptyGraphic).run {

            throw NullPointerException("Missing required view with ID: $this")
        }

        val emptyPlaceholder = ViewBindings.findChildViewById<LinearLayout>(root, R.id.emptyPlaceholder)

        if (emptyPlaceholder == null)

            root.resources.getResourceName(R.id.emptyPlaceholder).run {

            throw NullPointerException("Missing required view with ID: $this")
        }

        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(root, R.id.recyclerView)

        if (recyclerView == null)

            root.resources.getResourceName(R.id.recyclerView).run {

            throw NullPointerException("Missing required view with ID: $this")
        }

        // The root is cast to ConstraintLayout, so the layout's top element must be one.
        val binding = FragmentCaiListBinding(
            root as ConstraintLayout,
            emptyGraphic = emptyGraphic,
            emptyPlaceholder = emptyPlaceholder,
            recyclerView = recyclerView
        )

        this.binding = binding

        return binding.root
    }

    override fun onDestroyView() {

        super.onDestroyView()

        // Dropping the binding releases the destroyed view; any binding!! call after this throws
        // until onCreateView runs again.
        binding = null
    }
    //endregion
}
