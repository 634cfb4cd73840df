/*
 * Editor load state that cannot be reverted, since isRevertible returns false. It holds lazily
 * resolved references to the LoadSettings and LoadState models. Its companion holds a mutable
 * defaultSize and a default ImageSource built from DefaultImages.DEFAULT, and CREATOR rebuilds
 * instances from a parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import core.DefaultImages

/**
 * Load related settings of the editor.
 */
open class EditorLoadSettings : ImglySettings {


  // <editor-fold desc="Settings" defaultState="collapsed">

  private val loadSettings by lazy {
    // getStateModel runs on first access, not at construction, and the result is cached for later
    // reads.
    getStateModel(LoadSettings::class.java)
  }

  private val loadState by lazy {
    getStateModel(LoadState::class.java)
  }
  // </editor-fold>

  override fun isRevertible(): Boolean = false

  // <editor-fold desc="Creation and Parceling" defaultState="collapsed">
  constructor() : super()

  protected constructor(parcel: Parcel) : super(parcel)

  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any = super.clone()

  /**
   * Zero tells Android the parcel holds no special objects such as file descriptors.
   */
  override fun describeContents(): Int = 0

  companion object {
    @JvmField
    var defaultSize = 64
    /**
     * Created once when the companion initializes, then shared by all instances.
     */
    private val defaultSource = ImageSource.create(DefaultImages.DEFAULT)

    /**
     * Creator for Parcelable implementation
     */
    @JvmField
    val CREATOR: Parcelable.Creator<EditorLoadSettings> = object : Parcelable.Creator<EditorLoadSettings> {
      override fun createFromParcel(source: Parcel): EditorLoadSettings {
        return EditorLoadSettings(source)
      }

      override fun newArray(size: Int): Array<EditorLoadSettings?> {
        return arrayOfNulls<EditorLoadSettings>(size)
      }
    }

  }
  // </editor-fold>
}
