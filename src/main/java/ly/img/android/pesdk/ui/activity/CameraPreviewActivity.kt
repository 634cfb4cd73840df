/*
 * Runs a camera screen with a live filter preview, from which the user either takes a photo or
 * picks one from the gallery, and the resulting image uri is then opened in the editor or returned
 * straight to the caller. onCreate binds the views, sets up the intensity slider, the filter list
 * and the camera controller; onResume builds a new GL preview and restores facing, HDR and flash
 * from cameraState, and onPause undoes that. Captured uris arrive through onPictureTaken and gallery picks
 * through onActivityResult, and both go to handleImageUri, which either starts the editor (its
 * result comes back as EXPORT_RESULT) or calls exportResult. Filter clicks and slider moves write
 * to filterSettings, and a shared autoHideHandler, given AUTO_HIDE_DELAY_MILLS on each
 * interaction, fades the slider out only while the activity is resumed.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.core.app.ActivityCompat

import camera.CameraFacing
import camera.FlashMode
import camera.SceneMode

import cameraui.R
import common.R as CommonR

import filter.FilterModel

import ly.img.android.acs.CameraController
import ly.img.android.acs.CameraModule
import ly.img.android.acs.CameraView
import ly.img.android.acs.GlCameraPreview
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.ui.activity.widgets.buttons.ExpandToggleButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.GalleryButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.ShutterButton
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.panels.item.AssetItem
import ly.img.android.pesdk.ui.widgets.ConfirmPopupView
import ly.img.android.pesdk.ui.widgets.ExpandableView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.AutoHideHandler
import ly.img.android.pesdk.utils.OrientationSensor

import result.EditorResult

import app.AppContext
import sdk.Edition
import features.Feature
import sdk.R as SdkR

import utils.PermissionRequest
import utils.ToolbarAnimatorListener

/**
 * Camera screen with a live filter preview, flash and HDR controls, a filter intensity slider
 * and a gallery picker.
 */
open class CameraPreviewActivity : ImgLyActivity(),
  DataSourceListAdapter.OnItemClickListener<AssetItem>,
  CameraView.PictureReceiver, CameraModule.OnStateChangeListener, SeekSlider.OnSeekBarChangeListener {

  /**
   * Replaced by a new GlCameraPreview on every onResume and never cleared in onPause.
   */
  private var glPreview: GlCameraPreview? = null
  private var cameraView: CameraView? = null
  private var flashButton: View? = null
  private var flashLabel: TextView? = null
  private var previewThumbnail: ImageSourceView? = null
  private var hdrToggle: ToggleButton? = null
  private var filterList: HorizontalListView? = null
  private var optionsPanel: ExpandableView? = null

  private var intensitySlider: SeekSlider? = null

  /**
   * Thread priority saved in onResume and restored in onPause; Thread.NORM_PRIORITY until the
   * first resume.
   */
  private var originalPriority: Int = Thread.NORM_PRIORITY

  /**
   * These lazy lookups resolve from stateHandler on first access, so they are first read in
   * onCreate or later.
   */
  private val cameraState: CameraState by lazy { stateHandler[CameraState::class] }
  private val editorSaveState: EditorSaveState by lazy { stateHandler[EditorSaveState::class] }
  private var cameraController: CameraController? = null
  /**
   * True only from the end of onResume until onPause; the auto-hide callback checks it so the
   * slider is not animated while paused.
   */
  private var resumed: Boolean = false
  private val filterSettings: FilterSettings by lazy { stateHandler[FilterSettings::class] }
  /**
   * Created without a callback; onCreate installs the one that hides the slider.
   */
  private var autoHideHandler = AutoHideHandler<Enum<*>>(null)

  /**
   * Passes two callbacks to cameraState.prepareOutputUri: the first asks for write storage
   * permission and the second hands cameraState.getOutputUri() to holder. The calling thread then
   * gets whatever holder.await() yields, cast to Uri.
   */
  override fun getOutputUri(): Uri {
    val holder = ThreadUtils.ResultHolder<Uri>()
    holder.prepare()

    cameraState.prepareOutputUri(
      this,
      { requestWriteStoragePermission() },
      { holder.set(cameraState.getOutputUri()) }
    )

    return holder.await() as Uri
  }

  /**
   * Builds the export result on a background task and finishes the activity with it.
   */
  open fun exportResult(sourceUri: Uri?, resultUri: Uri?) {
    // The intent is built on a background task, and only the UI-bound steps (setResult and finish)
    // are posted back with runOnUiThread, so setResult always runs before finish.
    ThreadUtils.getWorker().addTask(object : ThreadUtils.WorkerTask("OnResultSaving") {
      override fun run() {
        // Store the editor settings of this session
        val result = EditorResult.Builder(EditorResult.Status.EXPORT_DONE)
        result.setProduct(Edition.PESDK)
        // The dump captures the state at this moment, so later changes are not in the result.
        result.setSettingsList(stateHandler.createSettingsListDump())

        // When called from handleImageUri without the editor, both uris are the same image.
        result.setSourceUri(sourceUri)
        result.setResultUri(resultUri)

        runOnUiThread {
          stateHandler.getStateModel(ProgressState::class.java).end()

          // Now return the intent and close the editor
          setResult(Activity.RESULT_OK, result.buildIntent())
          finish()
        }
      }
    })
  }

  /**
   * Receives the output uri and hands it on to the editor or the export.
   */
  override fun onPictureTaken(outputUri: Uri) {
    // cameraState.notifyCaptured() runs before the uri is routed, so it takes effect before the
    // editor or the export starts.
    cameraState.notifyCaptured()
    handleImageUri(outputUri)
  }

  override fun onStateChanged(state: CameraModule.State) {
    // Posting to flashButton runs the updates on the UI thread; if flashButton is null, none of
    // them happen.
    flashButton?.post {
      val flashMode = cameraView?.getFlashMode()
      // A null mode, when there is no cameraView, falls to the else branch and shows the off
      // label.
      val flashString = when (flashMode) {
        FlashMode.AUTO -> resources.getString(R.string.pesdk_camera_button_flashAuto)
        FlashMode.ON -> resources.getString(R.string.pesdk_camera_button_flashOn)
        else -> resources.getString(R.string.pesdk_camera_button_flashOff)
      }
      flashLabel?.text = flashString

      // The HDR flag read from the reported state is written back to cameraState, and onResume
      // reapplies it from there.
      val isHdrActive = state.getSceneMode() == SceneMode.HDR
      cameraState.setHdr(isHdrActive)
      hdrToggle?.isChecked = isHdrActive

      // Show the HDR toggle only if HDR is supported.
      val isHdrSupported = (cameraView?.isSceneModeSupported("hdr") == true)
      // INVISIBLE rather than GONE keeps the toggle's layout space, so neighbouring views do not
      // shift.
      hdrToggle?.visibility = if (isHdrSupported) View.VISIBLE else View.INVISIBLE
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Gallery outcomes: null data (a cancel) calls notifyGalleryFailed and returns; RESULT_OK with
    // a supported image goes to handleImageUri; RESULT_OK with an unsupported image shows a toast
    // and calls notifyGalleryFailed; any other result code with data calls notifyGalleryFailed.
    if (requestCode == GALLERY_RESULT) {
      if (data == null) {
        cameraState.notifyGalleryFailed()
        return
      } else if (resultCode == Activity.RESULT_OK) {
        if (ImageSource.create(data.data).isSupportedImage) {
          handleImageUri(data.data!!)
        } else {
          Toast.makeText(
            AppContext.context,
            SdkR.string.pesdk_dataConverter_checkInputImage_message,
            Toast.LENGTH_LONG
          ).show()
          cameraState.notifyGalleryFailed()
        }
        return
      }
      cameraState.notifyGalleryFailed()
    } else if (requestCode == EXPORT_RESULT) {
      setResult(resultCode, data)
      finish()
    }
  }

  override fun onBackPressed() {
    super.onBackPressed()
    // Report the cancellation to the caller
    setResult(Activity.RESULT_CANCELED)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The theme is set before setContentView so the inflated layout uses the configured theme.
    setTheme(stateHandler.getStateModel(UiConfigTheme::class.java).theme)
    setContentView(R.layout.imgly_activity_camera_preview)

    // Must run before the code below, which reads filterList; otherwise the ?. calls would skip
    // silently.
    bindViews()

    // Hide the intensity slider when the auto hide timer fires while resumed
    autoHideHandler.setListener {
      if (resumed) {
        animateSeekSliderAlpha(isVis = false, isDelayed = false)
      }
    }

    // The slider is bound here and not in bindViews, so animateSeekSliderAlpha returns early if
    // called before this line.
    intensitySlider = findViewById(R.id.seekSlider)
    val slider = intensitySlider
    if (slider != null) {
      // Init slider 0..1 range with 255 steps
      slider.setAbsoluteMinMaxValue(0f, 1f)
      // 255 steps over 0..1 give a step of 1/255, about 0.0039.
      slider.setSteps(255)

      // Start with the intensity of the current filter
      val filterIntensity = filterSettings.getFilterOrNone().getIntensity()
      slider.setValue(filterIntensity)
      slider.setSnapValue(filterIntensity)

      // The neutral point of the intensity slider depends on the current filter
      slider.setNeutralStartPoint(filterSettings.getFilterOrNone().getNeutralStartPoint())

      // Set listener so we get informed if the slider had moved
      slider.setOnSeekBarChangeListener(this)
    }

    //Filter List
    if (!Edition.PESDK.hasFeature(Feature.FILTER)) {
      filterList?.visibility = View.GONE
    } else {
      val adapter = DataSourceListAdapter()

      val filterDataSourceList = stateHandler.getStateModel(UiConfigFilter::class.java).filterList

      adapter.setData(filterDataSourceList)
      adapter.setOnItemClickListener(this)
      // The current filter is looked up by id in the list so it shows as selected.
      val currentSelected = filterDataSourceList.findById(filterSettings.getFilterOrNone().getId())
      adapter.selectItem(currentSelected)
      filterList?.adapter = adapter
    }

    // If the setup throws, cameraController stays null and onStart and onStop skip it through ?.
    try {
      val settings: CameraSettings = stateHandler.getStateModel(CameraSettings::class.java)
      cameraController = settings.createCameraController()
      CameraModule.getInstance().setController(cameraController)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onPause() {
    // resumed is cleared first so a pending auto-hide no longer animates; the listener is removed
    // so onStateChanged stops updating the views.
    resumed = false

    cameraView?.stopPreview()
    cameraView?.setOnStateChangeListener(null)

    OrientationSensor.getInstance().stop()
    Thread.currentThread().priority = originalPriority
    super.onPause()
  }

  override fun onRequestPermissionsResult(
    requestCode: Int, permissions: Array<String>, grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Forwarding lets requests made through PermissionRequest receive their results.
    PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onResume() {
    super.onResume()

    // A new preview is created on every resume
    GlCameraPreview(this).also {
      cameraView?.setPreview(it)
      glPreview = it
    }

    cameraView?.setCameraFacing(cameraState.getFacing())

    // The toggle reflects the mode returned by setSceneMode, not the one requested; for example, HDR
    // requested but AUTO returned leaves it unchecked. A change in the checked state fires
    // setHdrMode, which calls setSceneMode again.
    hdrToggle?.isChecked = SceneMode.HDR == cameraView?.setSceneMode(
      if (cameraState.isHdr()) {
        SceneMode.HDR
      } else {
        SceneMode.AUTO
      }
    )
    applyFlashMode(cameraState.getFlashMode())

    resumed = true
    // Saves the current priority, then raises it to Thread.MAX_PRIORITY (10) while the preview
    // runs.
    originalPriority = Thread.currentThread().priority
    Thread.currentThread().priority = Thread.MAX_PRIORITY
    cameraView?.setOnStateChangeListener(this)
    cameraView?.startPreview()
  }

  override fun onStart() {
    cameraController?.open()
    super.onStart()
  }

  override fun onStop() {
    cameraController?.close()
    super.onStop()
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    if (hasFocus) {
      // Lays the content out behind the system bars and hides the status bar; reapplied each time
      // the window regains focus.
      cameraView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
    }
  }

  /**
   * Every slider change is written to filterSettings, and the delay is passed again so the slider
   * stays up while in use.
   */
  override fun onSeekChanged(bar: SeekSlider, value: Float) {
    // Set the value of the intensity
    filterSettings.setIntensity(value)

    // Retrigger the autoHideHandler, because the user touch the intensity slider
    autoHideHandler.scheduleHide(AUTO_HIDE_DELAY_MILLS)
  }

  /**
   * Exceptions reported through onPictureFailed are ignored.
   */
  override fun onPictureFailed(exception: Exception) {}

  /**
   * A null item, or one that yields no FilterModel, ends the call with no change. Example: current
   * intensity 0.75 and new filter 0.75 gives an instant neutral point change; a new filter at 1.0
   * sets the settings to 1.0 and animates the slider from its current value to 1.0.
   */
  override fun onItemClick(item: AssetItem?) {
    if (item == null) {
      return
    }
    val filterModel = item.getFilter(
      stateHandler.getStateModel(AssetConfig::class.java)
        .getAssetList(FilterModel::class.java)
    ) ?: return

    val currentFilter: FilterModel = filterSettings.getFilterOrNone()
    val filterIntensity = filterModel.getIntensity()

    // Change the intensity slider to the new requested value
    intensitySlider?.setSnapValue(filterIntensity)

    // Check whether the intensity stays the same
    if (filterIntensity == currentFilter.getIntensity()) {
      // We have the same intensity and so we change the neutral point to the selected filter
      intensitySlider?.setNeutralStartPoint(filterModel.getNeutralStartPoint())
    } else {
      // We use the intensity slider to set and animate its values
      intensitySlider?.setSnapValue(filterIntensity)
      // Update the FilterSettings with the new intensity directly
      filterSettings.setIntensity(filterIntensity)
      // The second argument is the new filter's neutral start point, which is the target of the
      // animation.
      animateSeekSliderValues(filterIntensity, filterModel.getNeutralStartPoint())
    }

    // Select the new filter
    filterSettings.setFilter(filterModel)

    filterList?.scrollItemToVisibleArea(item)

    // Make intensity slider visible if necessary
    animateSeekSliderAlpha(filterModel.hasIntensity(), false)

    // Reset the countdown to auto hide intensity slider
    autoHideHandler.scheduleHide(AUTO_HIDE_DELAY_MILLS)
  }

  /**
   * Asks for any app that picks images from external media; the result arrives as GALLERY_RESULT.
   */
  open fun openGallery(@Suppress("UNUSED_PARAMETER") v: GalleryButton?) {
    val intent = Intent(Intent.ACTION_PICK)
    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
    intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))

    try {
      startActivityForResult(intent, GALLERY_RESULT)
      // Reached only if startActivityForResult did not throw, so a missing gallery app shows the
      // toast without calling notifyGalleryOpened.
      cameraState.notifyGalleryOpened()
    } catch (e: ActivityNotFoundException) {
      Toast.makeText(
        AppContext.context,
        R.string.pesdk_dataConverter_typeCheck_message,
        Toast.LENGTH_LONG
      ).show()
    }
  }

  open fun onTakePicture(@Suppress("UNUSED_PARAMETER") v: View?) {
    // cameraState.notifyShutter() runs before the capture is started with this activity as the
    // receiver.
    cameraState.notifyShutter()
    cameraView?.takePicture(this)
  }

  open fun onToggleFlashLight(@Suppress("UNUSED_PARAMETER") v: View?) {
    val camera = cameraView ?: return
    val flashMode = camera.getFlashMode()
    // Cycle AUTO -> OFF -> ON -> AUTO
    val newFlashMode = when (flashMode) {
      FlashMode.AUTO -> applyFlashMode(FlashMode.OFF)
      FlashMode.ON -> applyFlashMode(FlashMode.AUTO)
      else -> applyFlashMode(FlashMode.ON)
    }
    cameraState.setFlashMode(newFlashMode ?: FlashMode.OFF)
  }

  open fun onSwitchCamera(@Suppress("UNUSED_PARAMETER") v: View?) {
    val camera = cameraView ?: return
    // Stores the facing that setCameraFacing returns, which may differ from the one requested.
    val requestedFacing = if (camera.getCameraFacing() == CameraFacing.FRONT) {
      CameraFacing.BACK
    } else {
      CameraFacing.FRONT
    }
    val facing = camera.setCameraFacing(requestedFacing)
    cameraState.setFacing(facing)
  }

  open fun setHdrMode(@Suppress("UNUSED_PARAMETER") v: ToggleButton?, isChecked: Boolean) {
    cameraView?.setSceneMode(if (isChecked) SceneMode.HDR else SceneMode.AUTO)
  }

  open fun onExpandToggled(@Suppress("UNUSED_PARAMETER") v: ExpandToggleButton?, isChecked: Boolean) {
    // Opening calls the panel first and then cameraState; closing does it the other way round.
    if (isChecked) {
      optionsPanel?.expand()
      cameraState.notifyOptionsOpened()
    } else {
      cameraState.notifyOptionsClosed()
      optionsPanel?.collapse()
    }
  }

  /**
   * Looks up views of the layout set in onCreate, so it must run after setContentView.
   */
  private fun bindViews() {
    val shutterButton = findViewById<View>(R.id.shutterButton) as ShutterButton
    val galleryButton = findViewById<View>(R.id.galleryButton) as GalleryButton
    val switchCameraBtn = findViewById<View>(R.id.switchCameraButton) as ImageSourceView
    val switchIcon = ImageSource.create(R.drawable.imgly_icon_switch_camera)

    cameraView = findViewById<View>(R.id.cameraView) as CameraView
    flashButton = findViewById(R.id.flashButton)
    previewThumbnail = findViewById<View>(R.id.previewThumbnail) as ImageSourceView
    flashLabel = findViewById<View>(R.id.flashLabel) as TextView
    hdrToggle = findViewById<View>(R.id.hdrToggle) as ToggleButton
    filterList = findViewById<View>(R.id.filterList) as HorizontalListView
    optionsPanel = findViewById<View>(R.id.optionsPanel) as ExpandableView
    val expandToggleButton = findViewById<View>(R.id.expandToggleButton) as ExpandToggleButton

    // Bind the click listeners
    shutterButton.setOnClickListener { onTakePicture(it) }
    switchCameraBtn.setOnClickListener { onSwitchCamera(it) }
    flashButton?.setOnClickListener { onToggleFlashLight(it) }
    galleryButton.setOnClickListener { openGallery(it as GalleryButton) }
    hdrToggle?.setOnCheckedChangeListener { button, isChecked -> setHdrMode(button as ToggleButton, isChecked) }
    expandToggleButton.setOnCheckedChangeListener { button, isChecked ->
      onExpandToggled(button as ExpandToggleButton, isChecked)
      // The slider shows only when the panel opens and the current filter has an intensity;
      // closing always fades it out.
      animateSeekSliderAlpha(filterSettings.getFilterOrNone().hasIntensity() && isChecked, false)
    }

    val previewThumbnailIcon = ImageSource.create(R.drawable.imgly_markers_icon_image)

    switchCameraBtn.setImageSource(switchIcon)
    previewThumbnail?.setImageSource(previewThumbnailIcon)
  }

  private fun applyFlashMode(newMode: FlashMode): FlashMode? {
    // Returns null when there is no cameraView.
    return cameraView?.setFlashMode(newMode)
  }

  private fun handleImageUri(outputUri: Uri) {
    // The uri is stored first, so the settings dump taken for the editor or the export includes
    // it.
    stateHandler[LoadSettings::class].source = outputUri

    // Open the editor if the camera settings ask for it, otherwise export the image as it is
    if (stateHandler[CameraSettings::class].openEditor) {
      val editorBuilder = EditorBuilder(this)
      editorBuilder.setSettingsList(stateHandler.createSettingsListDump())
      // Its result arrives as EXPORT_RESULT
      editorBuilder.startActivityForResult(this, EXPORT_RESULT)
    } else {
      exportResult(outputUri, outputUri)
    }
  }

  protected open fun requestWriteStoragePermission() {
    // If a rationale is due, only a toast appears; otherwise a popup offers to open this app's
    // details page in the system settings.
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      Toast.makeText(
        this,
        getString(CommonR.string.pesdk_albumAction_deniedPermissionError_text),
        Toast.LENGTH_LONG
      ).show()
    } else {
      ConfirmPopupView(this).setListener { isClickedYes ->
        if (isClickedYes) {
          this@CameraPreviewActivity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
              .setData(Uri.fromParts("package", packageName, null))
          )
        }
      }
        .show(
          findViewById<View>(R.id.rootView),
          getString(CommonR.string.pesdk_albumAction_deniedPermission_title),
          getString(CommonR.string.pesdk_albumAction_deniedPermission_text),
          getString(CommonR.string.pesdk_popup_goToSettings),
          getString(CommonR.string.pesdk_popup_close)
        )
    }
  }

  /**
   * Animates alpha from its current value, so an interrupted fade continues from where it is.
   * Every call in this class passes false for isDelayed; true would add a 300 ms start delay.
   */
  private fun animateSeekSliderAlpha(isVis: Boolean, isDelayed: Boolean) {
    val slider = intensitySlider ?: return
    val anim = AnimatorSet()

    anim.playTogether(
      ObjectAnimator.ofFloat(
        slider, "alpha",
        slider.alpha, if (isVis) 1.0f else 0.0f
      )
    )

    // starts the timer to hide the intensity slider
    if (isVis) {
      autoHideHandler.scheduleHide(AUTO_HIDE_DELAY_MILLS)
    }

    anim.addListener(ToolbarAnimatorListener(slider))
    if (isDelayed) {
      anim.startDelay = 300
    }
    anim.start()
  }

  /**
   * Both properties animate together from their current values; ObjectAnimator reaches them
   * through the slider's setNeutralStartPoint and setValue setters.
   */
  private fun animateSeekSliderValues(
    newIntensitySnapValue: Float, newNeutralStartPoint: Float
  ) {
    val slider = intensitySlider ?: return
    val anim = AnimatorSet()

    anim.playTogether(
      ObjectAnimator.ofFloat(
        slider, "neutralStartPoint",
        slider.neutralStartPoint, newNeutralStartPoint
      ),
      ObjectAnimator.ofFloat(
        slider, "value", slider.value,
        newIntensitySnapValue
      )
    )
    anim.start()
  }

  companion object {
    /**
     * The two request codes tell the gallery result apart from the editor result in
     * onActivityResult; the delay is 3000 ms.
     */
    private const val GALLERY_RESULT = 1
    private const val EXPORT_RESULT = 2
    private const val AUTO_HIDE_DELAY_MILLS = 3000
  }
}
