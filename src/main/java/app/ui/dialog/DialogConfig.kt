/*
 * Mutable options for a dialog: its ordered entry models, the gravity (centered by default) and
 * the width (small by default).
 */
package app.ui.dialog

import android.view.Gravity
import com.norneno.data.dto.DialogModel

class DialogConfig {

  val models: MutableList<DialogModel> = ArrayList()
  var gravity: Int = Gravity.CENTER
  var widthMode: DialogWidth = DialogWidth.WIDTH_SMALL

  enum class DialogWidth {
    WIDTH_SMALL, WIDTH_BIG
  }
}
