/*
 * Keeps one AssetList per asset class in a map, which is seeded with a list of crop aspect ratios,
 * the none overlay and the bundled stickers and fonts, and lets callers add, look up and fetch assets by class and id. Lists are created the first time
 * a class is written or fetched through getOrCreateAssetList or getAssetList. findAsset and
 * requireAsset only read, so they never create a list. putAssets routes each asset to its class's
 * list, reusing the last list while consecutive assets share a class. The map sits in a
 * ConfiguredProperty with RevertStrategy.NONE, and canReset always reports false.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import asset.Asset
import assets.CropAspectAsset
import assets.AssetList
import assets.BlendModeNone
import assets.FontFileSource
import assets.StickerConfig
import app.AppContext
import defaultfonts.DefaultFontPack
import extrafonts.ExtraFontPack
import stickerdefaults.StickerPackDefaults
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import kotlin.reflect.KClass

/**
 *  This class is a place to store the [Asset] arrays and provide global access for it from inside the PESDK.
 *
 *  @see [CropAspectAsset]
 */
public open class AssetConfig : ImglySettings {
  /**
   * The seeded crop list holds the free crop first, then each ratio followed by its swapped
   * counterpart (16:9 then 9:16). The unchecked cast lets a CropAspectAsset list sit in the map's
   * shared value type.
   */
  @Suppress("UNCHECKED_CAST")
  private val assetMapsDelegate = ConfiguredProperty(
    hashMapOf<Class<out Asset>, AssetList<in Asset>>(
      CropAspectAsset::class.java to (AssetList(CropAspectAsset::class.java).also {
        it.add(CropAspectAsset.FREE_CROP)
        it.add(CropAspectAsset("imgly_crop_1_1", 1, 1, false))

        it.add(CropAspectAsset("imgly_crop_16_9", 16, 9, false))
        it.add(CropAspectAsset("imgly_crop_9_16", 9, 16, false))

        it.add(CropAspectAsset("imgly_crop_4_3", 4, 3, false))
        it.add(CropAspectAsset("imgly_crop_3_4", 3, 4, false))

        it.add(CropAspectAsset("imgly_crop_3_2", 3, 2, false))
        it.add(CropAspectAsset("imgly_crop_2_3", 2, 3, false))
      } as AssetList<in Asset>),
      BlendModeNone::class.java to (AssetList(BlendModeNone::class.java).also { it.add(BlendModeNone.NONE) } as AssetList<in Asset>),
      // The bundled packs' stickers, whose items the sticker lists and the configuration reuse by id.
      StickerConfig::class.java to (AssetList(StickerConfig::class.java).also { list ->
        StickerPackDefaults().stickers.forEach { list.add(StickerConfig(it.id!!, it.thumbnailSource!!, StickerConfig.TintOptions.NO_OPTIONS)) }
      } as AssetList<in Asset>),
      // The bundled packs' fonts, each read from the res/raw file that its id names.
      FontFileSource::class.java to (AssetList(FontFileSource::class.java).also { list ->
        (DefaultFontPack.getFontPack() + ExtraFontPack.getFontPack()).forEach {
          list.add(FontFileSource(it.fontId, Uri.parse("android.resource://${AppContext.getAppContext().packageName}/raw/${it.fontId}")))
        }
      } as AssetList<in Asset>)
    ),
    RevertStrategy.NONE
  )
  /** The [AssetList]s, stored by their asset class */
  private val assetMaps by assetMapsDelegate

  /**
   * Creates the AssetConfig, restored from the given [Parcel] if it is not null.
   * Without a parcel, the AssetConfig will be configured with all default values.
   */
  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  /**
   * Gets the AssetList by the given assetClass from [assetMaps].
   * If the AssetList does not exist, the method creates a new one and instantly stores it into the map then returns this.
   */
  private fun getOrCreateAssetList(assetClass: Class<out Asset>): AssetList<in Asset> {
    // getOrPut stores the new list, so every later call with the same class returns that same
    // instance.
    return assetMaps.getOrPut(assetClass, {
      @Suppress("UNCHECKED_CAST")
      AssetList(assetClass as Class<Asset>)
    })
  }

  /** Puts the given assets to the config, using set instead of add if [overrideExisting] is true */
  fun putAssets(overrideExisting: Boolean, vararg configs: Asset) {
    // The last list is cached across iterations. For putAssets(false, a1, a2, b1), where a1 and a2
    // share a class, there is one lookup for a1's class and one for b1's class. Returning to an
    // earlier class triggers another lookup, which yields the stored list.
    var list: AssetList<in Asset>? = null
    for (config in configs) {
      val assetClass = config.assetClass
      if (list == null || list.assetClass != assetClass) {
        list = getOrCreateAssetList(assetClass)
      }
      // Overriding calls set, otherwise add. How each treats an id that is already present is
      // decided by AssetList.
      when (overrideExisting) {
        true -> list?.set(config)
        false -> list?.add(config)
      }
    }
  }

  /**
   * This method adds the given assets to the config without overriding existing ones.
   * @see putAssets
   */
  fun addAssets(vararg configs: Asset) {
    putAssets(false, *configs)
  }

  /** Returns an asset with the given type and id found in [assetMaps] */
  @Suppress("UNCHECKED_CAST")
  fun <T : Asset> findAsset(type: Class<T>, id: String?): T? {
    // Returns null both when no list exists for the exact class key and when the id is absent.
    // Unlike getAssetList, this never stores an empty list.
    return assetMaps[type]?.get(id) as T?
  }

  /** Returns an asset with the given type and id found in [assetMaps] */
  fun <T : Asset> findAsset(type: KClass<T>, id: String?): T? {
    return findAsset(type.java, id)
  }

  /** Returns the AssetList of the given type, a new one is created and stored if it does not exist */
  @Suppress("UNCHECKED_CAST")
  fun <T : Asset> getAssetList(type: Class<T>): AssetList<T> {
    // The cast is unchecked, so T must be the class the list was created with.
    return assetMaps.getOrPut(type, {
      AssetList(type) as AssetList<in Asset>
    }) as AssetList<T>
  }

  /** Returns the AssetList of the given type, a new one is created and stored if it does not exist */
  fun <T : Asset> getAssetList(type: KClass<T>): AssetList<T> {
    return getAssetList(type.java)
  }

  /** Iterates the assets of the given type, in the order of their AssetList */
  fun <T : Asset> getAssetListByKClass(type: KClass<T>): AssetList<T> = getAssetList(type)

  fun <T : Asset> findAssetByKClass(type: KClass<T>, id: String?): T? = findAsset(type, id)

  fun <T : Asset> getAssetIterator(type: Class<T>): Iterable<T> = getAssetList(type)

  /** Returns an asset with the given type and id or throws a [RuntimeException] if any asset does not exist in [assetMaps] */
  @Suppress("unused")
  fun <T : Asset> requireAsset(type: Class<T>, id: String): T {
    // Because this goes through findAsset, a missing list and a missing id both end in the
    // exception.
    return findAsset(type, id)
      ?: throw RuntimeException("No asset found with ID \"$id\" and type \"$type\"")
  }

  /** @suppress */
  override fun canReset(): Boolean {
    return false
  }

  /** @suppress */
  override fun describeContents(): Int {
    return 0
  }

  companion object {
    /** Standard Java field for Parcelable */
    @JvmField
    val CREATOR = object : Parcelable.Creator<AssetConfig> {
      // Restores through the parcel constructor, which hands the parcel to ImglySettings.
      override fun createFromParcel(source: Parcel) = AssetConfig(source)
      override fun newArray(size: Int) = arrayOfNulls<AssetConfig>(size)
    }
  }

  /** @suppress */
  override fun clone(): Any {
    return super.clone()
  }
}
