package uiresources

import ly.img.android.pesdk.ui.R

/** The lists of the tool panels. */
object ListIds {
  @JvmField val overlayListView = R.id.overlayList
  @JvmField val optionList = R.id.optionList
}
