package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/** The intent that opens the editor screen with the settings it is given, started for a result. */
class EditorBuilder(activity: Activity) {
  private val intent = Intent(activity, EditorActivity::class.java)

  /** Puts the settings the editor starts from. */
  fun setSettingsList(settingsList: SettingsList) {
    intent.putExtra(ImgLyActivity.SETTINGS_LIST, settingsList)
  }

  /** Starts the editor; its result comes back to the activity under requestCode. */
  fun startActivityForResult(activity: Activity, requestCode: Int) {
    @Suppress("DEPRECATION")
    activity.startActivityForResult(intent, requestCode)
  }
}
