/*
 * Extension properties on any Activity that return the views of the new-candidate layout by their
 * ids: toolbar, avatar area, the add-image area and image, the fields container, four messenger
 * texts, the button and the progress bar. They only find their views once the activity's content
 * is that layout; the declared type of each property is the type the view is read as.
 */
package kotlinx.android.synthetic.main.activity_new_candidate

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import kz.NorneNo.KaragandaRayan.R

// The views of R.layout.activity_new_candidate, in place of the Kotlin Android Extensions
// synthetic properties (no compiler plugin in this build). Each read looks the view up again.

val Activity.newCandidateToolbar: Toolbar get() = findViewById(R.id.newCandidateToolbar)

/**
 * The avatar is read as a FrameLayout, so the layout's view with this id has to be one (or a
 * subclass).
 */
val Activity.newCandidateAvatar: FrameLayout get() = findViewById(R.id.newCandidateAvatar)

val Activity.newCandidateImageAdd: LinearLayout get() = findViewById(R.id.newCandidateImageAdd)

val Activity.newCandidateImage: ImageView get() = findViewById(R.id.newCandidateImage)

val Activity.newCandidateFields: LinearLayout get() = findViewById(R.id.newCandidateFields)

val Activity.newCandidateTelegram: TextView get() = findViewById(R.id.newCandidateTelegram)

val Activity.newCandidateWhatsapp: TextView get() = findViewById(R.id.newCandidateWhatsapp)

val Activity.newCandidateViber: TextView get() = findViewById(R.id.newCandidateViber)

val Activity.newCandidateFacebook: TextView get() = findViewById(R.id.newCandidateFacebook)

val Activity.newCandidateButton: Button get() = findViewById(R.id.newCandidateButton)

val Activity.newCandidateProgress: ProgressBar get() = findViewById(R.id.newCandidateProgress)
