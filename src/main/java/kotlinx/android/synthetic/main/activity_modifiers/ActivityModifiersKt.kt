package kotlinx.android.synthetic.main.activity_modifiers

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.norneno.presentation.base.view.PrimaryButtonView
import kz.NorneNo.KaragandaRayan.R

// The views of R.layout.activity_modifiers, in place of the Kotlin Android Extensions synthetic
// properties (no compiler plugin in this build). Each read looks the view up again.

val Activity.modifiersToolbar: Toolbar get() = findViewById(R.id.modifiersToolbar)

/**
 * Each read calls findViewById on the activity's current content, so it finds the view only after
 * setContentView with R.layout.activity_modifiers. Keep the result in a local when it is used
 * repeatedly.
 */
val Activity.modifierRecycler: RecyclerView get() = findViewById(R.id.modifierRecycler)

val Activity.modifierButton: PrimaryButtonView get() = findViewById(R.id.modifierButton)
