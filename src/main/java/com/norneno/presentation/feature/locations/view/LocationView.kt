package com.norneno.presentation.feature.locations.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.network.responses.CountryRepository
import app.storage.AppSession
import app.ui.helpers.hide
import app.ui.helpers.show
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.locations.LocationModel
import com.norneno.data.dto.locations.LocationViewState
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.feature.locations.activity.LocationListActivity
import kz.NorneNo.KaragandaRayan.R

/**
 * Country, city and district choice of LocationActivity. Each level is picked from
 * LocationListActivity; a level with a single entry is picked by itself. "Next" stores the choice
 * in AppSession and reports how it differs from the location the screen last applied.
 */
class LocationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ProgressView {

    companion object {
        /**
         * Tells onActivityResult which level a picked entry belongs to.
         */
        private const val REQUEST_COUNTRY = 301
        private const val REQUEST_CITY = 302
        private const val REQUEST_DISTRICT = 303
        /**
         * The picked entry's model id comes back under this key, holding its position as a string.
         */
        private const val EXTRA_MODEL_ID = "model_id"
    }

    /**
     * The identity of a location: zone of the country, branch of the city and district id; 0 or
     * null where nothing is chosen.
     */
    private data class Snapshot(val zone: String?, val branchId: Int, val districtId: Int)

    private val content: View
    private val countryValue: TextView
    private val cityValue: TextView
    private val districtValue: TextView
    private val progress: View
    private val errorView: View

    private var countries: List<Country> = emptyList()
    private var country: Country? = null
    private var city: City? = null
    private var district: District? = null

    /** The location the app had when this screen opened. */
    private val startLocation = Snapshot(AppSession.country?.zone, AppSession.cityBranchId, AppSession.districtId)

    /** The location last applied by the screen; resetViewState moves it to the current choice. */
    private var appliedLocation = startLocation

    private var onNext: (() -> Unit)? = null
    private var onShowMessage: ((String) -> Unit)? = null
    private var onRetry: (() -> Unit)? = null
    private var onStartActivityForResult: ((Int, Intent) -> Unit)? = null

    init {
        View.inflate(context, R.layout.view_location, this)
        content = findViewById(R.id.location_content)
        countryValue = findViewById(R.id.location_country_value)
        cityValue = findViewById(R.id.location_city_value)
        districtValue = findViewById(R.id.location_district_value)
        progress = findViewById(R.id.location_progress)
        errorView = findViewById(R.id.location_error)

        findViewById<View>(R.id.location_country).setOnClickListener { chooseCountry() }
        findViewById<View>(R.id.location_city).setOnClickListener { chooseCity() }
        findViewById<View>(R.id.location_district).setOnClickListener { chooseDistrict() }
        findViewById<View>(R.id.location_next).setOnClickListener { next() }
        findViewById<View>(R.id.location_retry).setOnClickListener { onRetry?.invoke() }
        render()
    }

    fun setOnNextListener(listener: () -> Unit) {
        onNext = listener
    }

    fun setOnShowMessage(listener: (String) -> Unit) {
        onShowMessage = listener
    }

    fun setOnRetry(listener: () -> Unit) {
        onRetry = listener
    }

    fun setOnStartActivityForResult(listener: (requestCode: Int, intent: Intent) -> Unit) {
        onStartActivityForResult = listener
    }

    /**
     * Takes the loaded locations. The current choice, or else the one stored in the session, is
     * found again in the new lists.
     */
    fun setLocations(locations: CountryRepository) {
        countries = locations.countries.orEmpty()
        // A choice made on this screen wins over the one stored in the session.
        val zone = country?.zone ?: AppSession.country?.zone
        val branchId = city?.branchId ?: AppSession.cityBranchId
        val districtId = district?.id ?: AppSession.districtId
        // Cleared so selectCountry treats the found entry as new, and no object from the old lists
        // stays chosen.
        country = null
        city = null
        district = null

        // A lone country is chosen even when its zone does not match.
        selectCountry(countries.firstOrNull { it.zone == zone } ?: countries.singleOrNull())
        // Skipped when selectCountry already picked the only city.
        if (city == null) selectCity(country?.cityList?.firstOrNull { it.branchId == branchId })
        if (district == null) selectDistrict(city?.districts?.firstOrNull { it.id == districtId })
        render()
    }

    fun getLocationViewState(): LocationViewState {
        val current = currentSnapshot()
        return when {
            // No district applied yet means a first start, whatever else differs; the other checks
            // report the highest level that changed.
            appliedLocation.districtId == 0 -> LocationViewState.FIRST_START
            current.zone != appliedLocation.zone -> LocationViewState.CHANGED_COUNTY
            current.branchId != appliedLocation.branchId -> LocationViewState.CHANGED_CITY
            current.districtId != appliedLocation.districtId -> LocationViewState.CHANGED_DISTRICT
            else -> LocationViewState.CHANGED_NOTHING
        }
    }

    fun resetViewState() {
        appliedLocation = currentSnapshot()
    }

    /**
     * True when the chosen location differs from the one the app had when the screen opened.
     */
    fun isLocationChanged(): Boolean = currentSnapshot() != startLocation

    /**
     * A location chosen earlier can be returned to, so the screen may be left with Back.
     */
    fun canGoBack(): Boolean = startLocation.districtId != 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        // A missing or non-numeric id leaves the choice as it is.
        val index = data?.getStringExtra(EXTRA_MODEL_ID)?.toIntOrNull() ?: return
        when (requestCode) {
            // An index outside the list gives null, which clears that level and every level below.
            REQUEST_COUNTRY -> selectCountry(countries.getOrNull(index))
            REQUEST_CITY -> selectCity(country?.cityList?.getOrNull(index))
            REQUEST_DISTRICT -> selectDistrict(city?.districts?.getOrNull(index))
            else -> return
        }
        render()
    }

    override fun showProgress() {
        errorView.hide()
        content.hide()
        progress.show()
    }

    override fun hideProgress() {
        progress.hide()
        // An error shown meanwhile stays; only the spinner goes.
        if (errorView.visibility != View.VISIBLE) content.show()
    }

    fun showError() {
        progress.hide()
        content.hide()
        errorView.show()
    }

    fun showContent() {
        progress.hide()
        errorView.hide()
        content.show()
    }

    /**
     * A missing city or district counts as 0 and a missing country as a null zone, matching
     * Snapshot.
     */
    private fun currentSnapshot() = Snapshot(country?.zone, city?.branchId ?: 0, district?.id ?: 0)

    /**
     * Choosing another entry clears the levels below it; a lower level with one entry is chosen
     * at once.
     */
    private fun selectCountry(value: Country?) {
        // Compares by identity: picking the same object keeps the lower levels, and null always
        // clears them.
        if (value == null || value !== country) {
            country = value
            city = null
            district = null
        }
        // Runs even when the country is unchanged, so a lone city is always chosen.
        country?.cityList?.singleOrNull()?.let { selectCity(it) }
    }

    private fun selectCity(value: City?) {
        if (value == null || value !== city) {
            city = value
            district = null
        }
        city?.districts?.singleOrNull()?.let { selectDistrict(it) }
    }

    private fun selectDistrict(value: District?) {
        district = value
    }

    private fun chooseCountry() {
        openList(REQUEST_COUNTRY, R.string.locations_country, countries.map { it.name })
    }

    private fun chooseCity() {
        // With no country chosen, the user is told to choose one instead of opening an empty list.
        val current = country ?: return showMessage(R.string.locations_choose_country)
        openList(REQUEST_CITY, R.string.locations_city, current.cityList.orEmpty().map { it.name })
    }

    private fun chooseDistrict() {
        val current = city ?: return showMessage(R.string.locations_choose_city)
        openList(REQUEST_DISTRICT, R.string.locations_district, current.districts.orEmpty().map { it.name })
    }

    /**
     * The list returns the position of the picked entry as its model id.
     */
    private fun openList(requestCode: Int, titleRes: Int, names: List<String?>) {
        // An empty level opens no list.
        if (names.isEmpty()) return
        // The position becomes the model id, and onActivityResult turns it back into an index.
        val models = ArrayList(names.mapIndexed { index, name -> LocationModel(index.toString(), name) })
        val intent = LocationListActivity.createIntent(context, context.getString(titleRes), models)
        onStartActivityForResult?.invoke(requestCode, intent)
    }

    private fun next() {
        // Nothing is stored until a district is chosen; country and city are saved with it.
        val chosenDistrict = district ?: return showMessage(R.string.locations_choose_district)
        AppSession.country = country
        AppSession.city = city
        AppSession.district = chosenDistrict
        // appliedLocation is not moved here; resetViewState does that.
        onNext?.invoke()
    }

    private fun showMessage(messageRes: Int) {
        onShowMessage?.invoke(context.getString(messageRes))
    }

    private fun render() {
        val empty = context.getString(R.string.locations_not_chosen)
        countryValue.text = country?.name ?: empty
        cityValue.text = city?.name ?: empty
        districtValue.text = district?.name ?: empty
    }
}
