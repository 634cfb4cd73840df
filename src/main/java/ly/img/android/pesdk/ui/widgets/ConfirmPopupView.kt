package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** A yes/no question shown over a screen; the answer goes to the listener and the popup closes. */
class ConfirmPopupView(context: Context) : LinearLayout(context) {
  private var listener: ((Boolean) -> Unit)? = null

  init {
    orientation = VERTICAL
  }

  /** Sets the listener of the answer (yes is true). */
  fun setListener(listener: (Boolean) -> Unit): ConfirmPopupView {
    this.listener = listener
    return this
  }

  /** Shows the question over root. */
  fun show(root: View?, title: String, text: String, yes: String, no: String) {
    addView(TextView(context).also { it.text = title })
    addView(TextView(context).also { it.text = text })
    addView(Button(context).also { it.text = yes; it.setOnClickListener { answer(true) } })
    addView(Button(context).also { it.text = no; it.setOnClickListener { answer(false) } })
    (root as? ViewGroup)?.addView(this)
  }

  private fun answer(yes: Boolean) {
    (parent as? ViewGroup)?.removeView(this)
    listener?.invoke(yes)
  }
}
