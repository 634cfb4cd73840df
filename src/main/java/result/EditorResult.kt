package result

import android.content.Intent
import android.net.Uri
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import sdk.Edition

/** What an editor or camera screen hands back to its caller: the status, the product, the settings and the image uris. */
class EditorResult {

  enum class Status { EXPORT_DONE }

  /** Collects the parts of a result and puts them into the intent returned with setResult. */
  class Builder(private val status: Status) {
    private var product: Edition? = null
    private var settingsList: SettingsList? = null
    private var sourceUri: Uri? = null
    private var resultUri: Uri? = null

    fun setProduct(product: Edition) { this.product = product }

    fun setSettingsList(settingsList: SettingsList) { this.settingsList = settingsList }

    fun setSourceUri(uri: Uri?) { sourceUri = uri }

    fun setResultUri(uri: Uri?) { resultUri = uri }

    fun buildIntent(): Intent = Intent()
      .putExtra(STATUS, status.name)
      .putExtra(PRODUCT, product?.name)
      .putExtra(SETTINGS_LIST, settingsList)
      .putExtra(SOURCE_URI, sourceUri)
      .putExtra(RESULT_URI, resultUri)
  }

  companion object {
    /** The intent extras of a result. */
    const val STATUS = "EDITOR_RESULT_STATUS"
    const val PRODUCT = "EDITOR_RESULT_PRODUCT"
    const val SETTINGS_LIST = "EDITOR_RESULT_SETTINGS_LIST"
    const val SOURCE_URI = "EDITOR_RESULT_SOURCE_URI"
    const val RESULT_URI = "EDITOR_RESULT_RESULT_URI"
  }
}
