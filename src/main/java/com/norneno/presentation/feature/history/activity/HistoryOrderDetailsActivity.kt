/*
 * Shows the details of one history order in a single-frame activity. start() stores the order
 * string under "EXTRA_ORDER" and launches the activity for a result from the given fragment, so
 * the result is delivered back to that fragment. onCreate reads the extra back, closes at once if
 * it is missing, and otherwise shows HistoryOrderDetailsFragment through showFragmentOnce, keyed
 * by the fragment's tag.
 */
package com.norneno.presentation.feature.history.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.norneno.domain.injection.component.AppComponent
import app.ui.base.BaseActivity
import core.app.ui.feature.history.details.HistoryOrderDetailsFragment
import kz.NorneNo.KaragandaRayan.R

class HistoryOrderDetailsActivity : BaseActivity() {

    companion object {

        fun start(fragment: Fragment, order: String?, requestCode: Int) {
            val history = Intent(fragment.context, HistoryOrderDetailsActivity::class.java)
            history.putExtra("EXTRA_ORDER", order)
            fragment.startActivityForResult(history, requestCode)
        }
    }

    override fun initComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame_layout)

        val order = intent.getStringExtra("EXTRA_ORDER")
        // start() accepts a null order and stores it as a null extra, so that case also lands here
        // and the activity finishes without showing anything.
        if (order == null) {
            finish()
            return
        }

        showFragmentOnce(HistoryOrderDetailsFragment.fragmentTag()) { HistoryOrderDetailsFragment.newInstance(order) }
    }
}
