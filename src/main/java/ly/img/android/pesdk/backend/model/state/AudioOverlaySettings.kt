/*
 * Holds the chosen audio track, its start offset in nanoseconds and a level, each in a keyed
 * ConfiguredProperty with RevertStrategy.NONE. The level is private and reached only through
 * setAudioLevel and getAudioLevel, so every stored value passes the clamp. The duration is read on
 * demand from the track source's format info. stateReset clears all three fields only when
 * serialization is enabled.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import assets.AudioTrackAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

/**
 * This class stores the settings for the [AudioTrackAsset] that can be overlaid on an image or video.
 *
 * @see AudioTrackAsset
 */
public open class AudioOverlaySettings : ImglySettings {

  /** The storage for the [AudioTrackAsset] to overlay */
  private val audioOverlayDelegate = ConfiguredProperty<AudioTrackAsset?>(
    null,
    RevertStrategy.NONE,
    keyPath = arrayOf("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED")
  )
  /** The [AudioTrackAsset] to be overlaid */
  var audioOverlay by audioOverlayDelegate

  /**
   * Defaults to 0, meaning the audio starts at the beginning.
   */
  private val startTimeDelegate = ConfiguredProperty(
    0L,
    RevertStrategy.NONE,
    keyPath = arrayOf("AudioOverlaySettings.START_TIME")
  )
  /** The start time of the Audio in Nanoseconds */
  var startInNanoseconds by startTimeDelegate

  /** The storage of the audio level */
  private val audioLevelDelegate = ConfiguredProperty(
    0F,
    RevertStrategy.NONE,
    keyPath = arrayOf("AudioOverlaySettings.AUDIO_LEVEL")
  )

  /** The audio level */
  private var audioLevelValue by audioLevelDelegate

  /**
   * Creates the AudioOverlaySettings, restored from the given [Parcel] if it is not null.
   * Without a parcel, the AudioOverlaySettings will be configured with all default values.
   */
  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  /** The duration of the of the overlaid audio in nanoseconds */
  public fun getAudioOverlayDuration(): Long = audioOverlay?.source?.fetchFormatInfo()?.durationInNano
    ?: 0L

  /** Sets the audio-level, clamped to the range -1.0 to 1.0 */
  public fun setAudioLevel(value: Float) {
    // For example, 1.5 becomes 1.0, -3 becomes -1.0, and 0.2 is kept as it is.
    audioLevelValue = MathUtils.clamp(value, -1f, 1f)
  }

  /** The audio-level in the range -1.0 to 1.0 */
  public fun getAudioLevel(): Float = audioLevelValue

  /**
   * @suppress
   */
  override fun stateReset() {
    // The parent reset runs first. The fields are cleared only when isSerializeEnabled is true,
    // otherwise they keep their values.
    super.stateReset()
    if (isSerializeEnabled) {
      audioOverlay = null
      startInNanoseconds = 0L
      audioLevelValue = 0F
    }
  }

  /** Standard Java field for Parcelable */
  companion object {
    /** @suppress */
    @JvmField
    val CREATOR = object : Parcelable.Creator<AudioOverlaySettings> {
      override fun createFromParcel(source: Parcel) = AudioOverlaySettings(source)
      override fun newArray(size: Int) = arrayOfNulls<AudioOverlaySettings>(size)
    }
  }

  /** @suppress */
  override fun clone(): Any {
    return super.clone()
  }

}
