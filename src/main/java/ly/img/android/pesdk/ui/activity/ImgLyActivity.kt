package ly.img.android.pesdk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import androidx.fragment.app.FragmentActivity
import app.AppContext
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Base of the camera and editor screens. It owns the editor's StateHandler, made from the
 * SettingsList in its intent before any view or fragment is created, so they find it through
 * their Context, and it hands activity results back to the callback that asked for them.
 */
open class ImgLyActivity : FragmentActivity(), ImgLyContext {

  lateinit var stateHandler: StateHandler
    private set

  private val resultCallbacks = SparseArray<(resultCode: Int, data: Intent?) -> Unit>()
  private var lastRequestCode = FIRST_REQUEST_CODE

  override fun onCreate(savedInstanceState: Bundle?) {
    AppContext.context = applicationContext
    @Suppress("DEPRECATION")
    stateHandler = StateHandler(this, intent.getParcelableExtra<SettingsList>(SETTINGS_LIST)!!)
    super.onCreate(savedInstanceState)
  }

  override fun getImgLyActivity(): ImgLyActivity = this

  /** Starts [intent] for a result, which goes to [callback]; throws ActivityNotFoundException through. */
  fun startForResult(intent: Intent, callback: (resultCode: Int, data: Intent?) -> Unit) {
    val requestCode = ++lastRequestCode
    @Suppress("DEPRECATION")
    startActivityForResult(intent, requestCode)
    resultCallbacks.put(requestCode, callback)
  }

  fun startActivityWithResult(intent: Intent, callback: (resultCode: Int, data: Intent?) -> Unit) = startForResult(intent, callback)

  @Deprecated("Deprecated in FragmentActivity")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    @Suppress("DEPRECATION")
    super.onActivityResult(requestCode, resultCode, data)
    resultCallbacks[requestCode]?.let { callback ->
      resultCallbacks.remove(requestCode)
      callback(resultCode, data)
    }
  }

  companion object {
    /** The intent extra that holds the editor's SettingsList. */
    const val SETTINGS_LIST = "SETTINGS_LIST"

    /** Above the request codes the screens use themselves. */
    private const val FIRST_REQUEST_CODE = 0x1000
  }
}
