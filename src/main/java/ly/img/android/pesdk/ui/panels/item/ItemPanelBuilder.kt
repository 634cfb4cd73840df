/*
 * An empty option that keeps room of a fixed size in a bar, and the builders that lay out option
 * bars: the groups in order, a SeparatorItem between two groups, an empty group keeping its place.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

class ItemPanelBuilder : OptionItem {
  private val size: Int

  constructor(size: Int) : super(-1) {
    this.size = size
  }

  constructor() : this(48)

  private constructor(parcel: Parcel) : super(parcel) {
    size = parcel.readInt()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(size)
  }

  companion object {
    @JvmStatic
    fun build(list: MutableList<in OptionItem>, groups: List<List<OptionItem>>) {
      list.clear()
      groups.forEachIndexed { index, group ->
        if (index > 0) list.add(SeparatorItem(1))
        list.addAll(group)
      }
    }

    @JvmStatic
    fun canvasActions(items: MutableList<in OptionItem>, groups: List<List<OptionItem>>) = build(items, groups)

    @JvmStatic
    fun style(quickOptionList: MutableList<in OptionItem>, groups: List<List<OptionItem>>) = build(quickOptionList, groups)

    @JvmStatic
    fun textCanvasActions(list: MutableList<in OptionItem>, groups: List<List<OptionItem>>) = build(list, groups)

    @JvmField
    val CREATOR = object : Parcelable.Creator<ItemPanelBuilder> {
      override fun createFromParcel(source: Parcel) = ItemPanelBuilder(source)
      override fun newArray(size: Int) = arrayOfNulls<ItemPanelBuilder>(size)
    }
  }
}
