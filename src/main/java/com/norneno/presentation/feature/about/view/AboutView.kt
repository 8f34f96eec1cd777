package com.norneno.presentation.feature.about.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pickup.adapter.PickupAddressAdapter
import app.ui.helpers.getThemeColor
import app.ui.helpers.hide
import app.ui.helpers.setVisible
import app.ui.helpers.show
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.About
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.base.view.WebImageView
import kz.NorneNo.KaragandaRayan.R

/**
 * Root view of the about screen (R.layout.fragment_about): the chain's name, picture and text,
 * the district phone, the week's working hours and the city's pickup points. While nothing was
 * shown, a finished load leaves the error state with a retry button.
 */
class AboutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ProgressView, DefaultLifecycleObserver {

    private val scrollView: ScrollView
    private val imageView: WebImageView
    private val nameView: TextView
    private val descriptionView: TextView
    private val phoneView: TextView
    private val scheduleTitle: View
    private val scheduleView: LinearLayout
    private val pickupTitle: View
    private val progress: View
    private val errorView: View
    private val pickupAdapter = PickupAddressAdapter()

    private var retryListener: (() -> Unit)? = null
    /**
     * Once content is shown, later progress and errors no longer cover it.
     */
    private var hasContent = false
    /**
     * Posted by hideProgress rather than run there, so a result delivered in the same pass marks
     * content first.
     */
    private val showErrorIfEmpty = Runnable { if (!hasContent) errorView.show() }

    init {
        View.inflate(context, R.layout.view_about, this)
        scrollView = findViewById(R.id.about_scroll)
        imageView = findViewById(R.id.about_image)
        nameView = findViewById(R.id.about_name)
        descriptionView = findViewById(R.id.about_description)
        phoneView = findViewById(R.id.about_phone)
        scheduleTitle = findViewById(R.id.about_schedule_title)
        scheduleView = findViewById(R.id.about_schedule)
        pickupTitle = findViewById(R.id.about_pickup_title)
        progress = findViewById(R.id.about_progress)
        errorView = findViewById(R.id.about_error)

        val pickupList = findViewById<RecyclerView>(R.id.about_pickup_list)
        pickupList.layoutManager = LinearLayoutManager(context)
        pickupList.adapter = pickupAdapter
        // The error is hidden before the reload; the spinner returns through showProgress.
        findViewById<View>(R.id.about_retry).setOnClickListener {
            errorView.hide()
            retryListener?.invoke()
        }
    }

    fun setOnRetryListener(listener: () -> Unit) {
        retryListener = listener
    }

    /**
     * The screen is shown again: it starts from the top.
     */
    fun onContentReady() {
        scrollView.scrollTo(0, 0)
    }

    fun hideLoading() {
        progress.hide()
    }

    fun showAbout(about: About, phone: String?, workDays: List<TimePeriod>?, pickupAddresses: List<PickupAddress>?) {
        // Set first, so a queued showErrorIfEmpty finds content and does nothing.
        hasContent = true
        errorView.hide()
        progress.hide()
        scrollView.show()

        val image = about.image?.originalImage
        imageView.setVisible(!image.isNullOrEmpty())
        if (!image.isNullOrEmpty()) imageView.loadImage(image, true, scaleType = ImageView.ScaleType.CENTER_CROP)
        nameView.text = about.name ?: ""
        nameView.setVisible(!about.name.isNullOrEmpty())
        descriptionView.text = about.description ?: ""
        descriptionView.setVisible(!about.description.isNullOrEmpty())

        // The district's phone is the one to call; the chain's own is the fallback.
        val number = phone?.takeIf { it.isNotEmpty() } ?: about.phone
        phoneView.text = number ?: ""
        phoneView.setVisible(!number.isNullOrEmpty())
        // The listener is replaced on each call and uses this call's number; with no number a tap
        // does nothing.
        phoneView.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in; it places no call and
            // needs no call permission.
            if (!number.isNullOrEmpty()) context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
        }

        showSchedule(workDays)
        // The pickup points are drawn by showPickupAddresses; the title already shows whether there
        // are any.
        pickupTitle.setVisible(!pickupAddresses.isNullOrEmpty())
    }

    fun showPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        pickupTitle.setVisible(!pickupAddresses.isNullOrEmpty())
        pickupAdapter.setItems(pickupAddresses)
    }

    override fun showProgress() {
        // A new load cancels the error check still queued from the previous one.
        removeCallbacks(showErrorIfEmpty)
        errorView.hide()
        // Content already shown stays visible during a reload, with no spinner over it.
        if (!hasContent) progress.show()
    }

    /**
     * The result is delivered right after the progress ends, so the error state waits for it.
     */
    override fun hideProgress() {
        progress.hide()
        post(showErrorIfEmpty)
    }

    /**
     * Open and closed badges of the pickup points depend on the time, so they are redrawn when the
     * screen comes back.
     */
    override fun onResume(owner: LifecycleOwner) {
        pickupAdapter.notifyDataSetChanged()
    }

    override fun onDetachedFromWindow() {
        // A queued check is dropped so it cannot show the error after the view has left the
        // window.
        removeCallbacks(showErrorIfEmpty)
        super.onDetachedFromWindow()
    }

    /**
     * One line per day, Monday first; the list holds one merged period per day.
     */
    private fun showSchedule(workDays: List<TimePeriod>?) {
        // Cleared first, since showAbout runs again on every reload.
        scheduleView.removeAllViews()
        val days = resources.getStringArray(R.array.about_week_days)
        val periods = workDays.orEmpty()
        scheduleTitle.setVisible(periods.isNotEmpty())
        // Periods past the number of day names are dropped, and fewer periods leave the last days
        // out, e.g. 5 periods show Monday to Friday only.
        periods.take(days.size).forEachIndexed { index, period ->
            val hours = when {
                // All-day is checked before day-off, so a period marked both reads as all day.
                period.isAllDay -> context.getString(R.string.pickup_address_all_day)
                period.isDayOff -> context.getString(R.string.about_day_off)
                else -> period.toString()
            }
            val line = TextView(context)
            line.text = context.getString(R.string.about_schedule_line, days[index], hours)
            line.setTextColor(context.getThemeColor(R.attr.colorMainText))
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            // Padding is in px, not dp: 4 px above and below each line.
            line.setPadding(0, 4, 0, 4)
            scheduleView.addView(line)
        }
    }
}
