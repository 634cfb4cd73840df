/*
 * Keeps a single integer, the crop mask radius, which starts at 0 and is stored through a
 * ConfiguredProperty delegate that receives only its own name. The @JvmOverloads constructor takes
 * a nullable parcel that defaults to null. That one constructor serves both fresh creation and
 * rebuilding from a parcel through CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * This is the holder class for all Settings needed to mask the Crop.
 */
open class CropMaskSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  // <editor-fold desc="Settings" defaultState="collapsed">


  /**
   * The radius of the current mask
   */
  var radius: Int by ConfiguredProperty(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("CropMaskSettings.RADIUS"), null, null, null, null, null)
  // </editor-fold>



  // <editor-fold desc="Creation and Parceling" defaultState="collapsed">
  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any = super.clone()

  companion object {

    /**
     * Creator for Parcelable implementation
     */
    @JvmField
    val CREATOR: Parcelable.Creator<CropMaskSettings> = object : Parcelable.Creator<CropMaskSettings> {
      // The source parcel goes through the same constructor that a no-argument call reaches with
      // null.
      override fun createFromParcel(source: Parcel): CropMaskSettings {
        return CropMaskSettings(source)
      }

      // Returns an array of the requested size with every slot null.
      override fun newArray(size: Int): Array<CropMaskSettings?> {
        return arrayOfNulls<CropMaskSettings>(size)
      }
    }

  }
  // </editor-fold>
}
