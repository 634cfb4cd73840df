package assets

import android.os.Parcel
import android.os.Parcelable
import asset.Asset

/** The assets of one class, by id, in the order they were added. */
class AssetList<T : Asset>(val assetClass: Class<T>) : Iterable<T>, Parcelable {
  private val assets = LinkedHashMap<String, T>()

  /** Adds the asset unless one with its id is already there. */
  fun add(asset: T) {
    synchronized(assets) { assets.putIfAbsent(asset.id, asset) }
  }

  /** Replaces the asset with the same id, or adds it. */
  fun set(asset: T) {
    synchronized(assets) { assets[asset.id] = asset }
  }

  fun register(asset: T) = set(asset)

  fun remove(id: String) {
    synchronized(assets) { assets.remove(id) }
  }

  operator fun get(id: String?): T? = synchronized(assets) { assets[id] }

  fun findById(id: String): T? = get(id)

  /** The asset with that id in a document of that version. */
  fun findAsset(id: String?, version: SemVersion?): T? = get(id)

  override fun iterator(): Iterator<T> = synchronized(assets) { assets.values.toList() }.iterator()

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    val list = toList()
    dest.writeString(assetClass.name)
    dest.writeInt(list.size)
    list.forEach { dest.writeParcelable(it, flags) }
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<AssetList<*>> {
      override fun createFromParcel(source: Parcel): AssetList<*> {
        @Suppress("UNCHECKED_CAST")
        val list = AssetList(Class.forName(source.readString()!!) as Class<Asset>)
        repeat(source.readInt()) { list.add(source.readParcelable(list.assetClass.classLoader)!!) }
        return list
      }

      override fun newArray(size: Int) = arrayOfNulls<AssetList<*>>(size)
    }
  }
}
