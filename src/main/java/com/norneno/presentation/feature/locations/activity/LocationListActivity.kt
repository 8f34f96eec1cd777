/*
 * Lets the user pick one location from a list and returns the chosen model id as the activity
 * result. The list is not passed in the intent: createIntent fills a static companion list before
 * launch, and onCreate reads it. An empty list leaves the presenter without data. A single entry
 * is returned at once. Otherwise the presenter gets the list, a selection callback that leads to
 * returnResult, and a search-visibility callback that toggles the toolbar. While search is open,
 * the back key closes it instead of leaving.
 */
package com.norneno.presentation.feature.locations.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.widget.Toolbar
import app.ui.helpers.bindView
import app.ui.helpers.getThemeColor
import app.ui.helpers.loadTintedDrawable
import app.ui.base.BaseActivity
import com.norneno.data.dto.locations.LocationModel
import com.norneno.domain.injection.component.AppComponent
import com.norneno.presentation.feature.locations.view.LocationPresenter
import kz.NorneNo.KaragandaRayan.R

class LocationListActivity : BaseActivity() {
    /**
     * The presenter is the container view bound by id, and it holds the search state that back
     * handling and the menu read and write.
     */
    private val presenter by bindView<LocationPresenter>(R.id.activity_location_container)
    private val toolbar by bindView<Toolbar>(R.id.activity_location_toolbar)

    override fun onBackPressed() {
        // The first back press closes an open search, and only a later press leaves the screen.
        if (presenter.isSearchVisible) presenter.isSearchVisible = false
        else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_location_list)
        val title = intent.getStringExtra(ARG_TITLE)

        toolbar.title = title
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(toolbar)

        // With no locations the presenter is never given data or listeners.
        if (locations.isEmpty()) return
        // A single location is returned straight away, without the user choosing.
        if (locations.size == 1) returnResult(locations[0].modelId)

        presenter.setLocations(locations)
        presenter.setOnLocationSelectedListener { returnResult(it) }
        presenter.load()

        // The action bar is hidden while search is visible and shown again when search closes.
        presenter.setSearchVisibilityListener {
            if (it) supportActionBar?.hide()
            else supportActionBar?.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search_locations, menu)
        val color = getThemeColor(this, R.attr.colorToolbarIcon)
        menu?.findItem(R.id.action_search)?.let {
            it.icon = loadTintedDrawable(this, R.drawable.ic_action_search, color)
            it.setOnMenuItemClickListener {
                presenter.isSearchVisible = true
                true
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun initComponent(component: AppComponent) {
        component.inject(this)
    }

    /**
     * A null id ends through finishAborted with no result id, and any other id goes back under
     * ARG_MODEL_ID with RESULT_OK.
     */
    private fun returnResult(modelId: String?) {
        if (modelId == null) {
            finishAborted()
            return
        }
        val intent = Intent()
        intent.putExtra(ARG_MODEL_ID, modelId)
        setResult(Activity.RESULT_OK, intent)
        finish()

        // The shared static list is emptied only on this success path, so it does not keep the
        // models after a selection.
        locations.clear()
    }

    companion object {
        /**
         * This list is static and shared by every instance, so each launch sees whatever the last
         * createIntent call stored.
         */
        private val locations: MutableList<LocationModel> = ArrayList()
        private const val ARG_TITLE = "location_title"
        private const val ARG_MODEL_ID = "model_id"

        fun createIntent(context: Context?, title: String?, models: ArrayList<LocationModel>?): Intent {
            return Intent(context, LocationListActivity::class.java).apply {
                // SINGLE_TOP makes Android reuse an instance already on top of the task instead of
                // starting a second one.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                putExtra(ARG_TITLE, title)
                // Clearing before adding means each call replaces the previous list, and a null
                // models argument leaves it empty.
                locations.clear()
                models?.let { locations.addAll(it) }
            }
        }
    }
}
