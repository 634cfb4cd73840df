/*
 * Shows the clips of a video composition as a horizontal list where the user can add clips,
 * reorder them by dragging and open one for trimming. When a state handler attaches, the clips
 * from VideoCompositionSettings and an optional add-button item are wrapped in an ItemList and
 * installed in a new DataSourceListAdapter. A click on the add item opens the video library or the
 * system picker, and a click on a clip opens the trim panel. Picked videos are filtered by
 * MediaType, then added to the settings on the main thread before the adapter is rebound. During a
 * drag, TouchCallback only moves rows in the adapter and commits the final position to the
 * settings when the drag ends. Detaching the state handler detaches the touch helper and removes
 * the click listener.
 */
package ly.img.android.pesdk.ui.widgets

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.AppContext
import common.AppStrings
import core.MediaType
import composition.CompositionPart
import ly.img.android.pesdk.utils.ItemList
import composition.VideoClip
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.adapter.ListItem
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel
import ly.img.android.pesdk.ui.panels.item.StickerBaseItem
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.UriUtils
import resources.R

/**
 * The [VideoComposerView] is a List surface to compose multiple videos
 */
open class VideoComposerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalListView(context, attrs, defStyleAttr) {

    /**
     * These state models are fetched from stateHandler on first access and kept for the life of
     * the view, even if a different handler attaches later.
     */
    private val menuState: UiStateMenu by lazy { stateHandler.getStateModel(UiStateMenu::class.java) }
    private val videoState: VideoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
    private val videoCompositionSettings: VideoCompositionSettings by lazy {
        stateHandler.getStateModel(
            VideoCompositionSettings::class.java
        )
    }

    /**
     * applyVideoList replaces this adapter through setListAdapter, so other methods must always
     * read the field rather than keep their own reference.
     */
    private var listAdapter = DataSourceListAdapter()

    /**
     * The helper is built and attached to this list the first time value is read;
     * onStateHandlerDetached detaches and resets it, so the next applyVideoList builds a new one.
     */
    private val touchHelper = ResettableLazy { ItemTouchHelper(TouchCallback()).also { it.attachToRecyclerView(this) } }

    /**
     * When several items are picked they arrive in clipData, and non-video entries are dropped
     * without a message. A single pick arrives in data, and a null or non-video URI shows the
     * unsupported-media toast instead. For example, picking two videos and one image adds two
     * clips and shows no toast.
     */
    private fun onPickResult(data: Intent?) {
        data ?: return

        val videos = ArrayList<VideoClip>()
        data.clipData
            ?.let { clipData ->
                repeat(clipData.itemCount) { position ->
                    clipData.getItemAt(position).uri?.let { uri ->
                        UriUtils.resolveUri(stateHandler, uri)
                    }?.takeIf {
                        MediaType.fromUri(it) == MediaType.VIDEO
                    }?.let {
                        videos.add(VideoClip(it))
                    }
                }
            } ?: run {
            val uri = data.data?.let { uri ->
                UriUtils.resolveUri(stateHandler, uri)
            }
            if (uri != null && MediaType.fromUri(uri) == MediaType.VIDEO) {
                videos.add(VideoClip(uri))
            } else {
                Toast.makeText(
                    AppContext.context,
                    AppStrings.unsupportedMedia,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        // The clips are added in pick order on the main thread, and the adapter is refreshed and
        // rebound afterwards; this also runs when no video was accepted.
        ThreadUtils.runOnMainThread {
            for (video in videos) {
                videoCompositionSettings.addVideo(video)
            }
            listAdapter.refreshData()
            listAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The ItemList gets the clips, a factory that ignores the index and makes the add item, the
     * count of such items (1 or 0) and VideoItem as the factory for each clip.
     */
    private fun applyVideoList(allowAddButton: Boolean) {
        val list = videoCompositionSettings.videos

        setListAdapter(
            ItemList(
                list,
                if (allowAddButton) ({ _: Int -> VideoAddItem() }) else null,
                if (allowAddButton) 1 else 0,
                ::VideoItem
            )
        )

        // Reading value creates and attaches the helper if none exists yet. The explicit attach
        // leaves an existing helper in place when it is already attached to this list.
        touchHelper.value.attachToRecyclerView(this)
        // A DefaultItemAnimator makes the notifyItemMoved calls made during a drag animate.
        itemAnimator = DefaultItemAnimator()
    }

    /**
     * The add item opens the picker. A clip becomes the selected video, and then the trim tool
     * panel is opened by its id. Other item types are ignored.
     */
    private fun onItemClick(item: ListItem) {
        when (item) {
            is VideoAddItem -> {
                openVideoPicker()
            }
            is VideoItem -> {
                videoState.selectedVideo = item.video
                menuState.openToolPanel("imgly_tool_composition_trim")
            }
        }
    }

    /**
     * Each call builds a new adapter, installs it as this RecyclerView's adapter and sets its
     * click listener; the previous adapter's listener is not cleared here.
     */
    private fun setListAdapter(list: List<ListItem>) {
        listAdapter = DataSourceListAdapter().apply {
            setData(list)
            adapter = this
            setOnItemClickListener {
                onItemClick(it)
            }
        }
    }

    override fun onStateHandlerAttached(stateHandler: StateHandler?) {
        super.onStateHandlerAttached(stateHandler)
        // The state handler must not be null here, or the !! throws.
        val config = stateHandler!!.get(UiConfigComposition::class)

        val allowAddButton = config.allowAddVideoClips

        // Posting delays building the list until the UI thread's current work is done.
        this.post { applyVideoList(allowAddButton) }
    }

    override fun onStateHandlerDetached(stateHandler: StateHandler?) {
        super.onStateHandlerDetached(stateHandler)
        // Detaching the helper stops drag handling, and the reset makes the next access build a
        // new helper.
        touchHelper.reset { it.attachToRecyclerView(null) }
        listAdapter.setOnItemClickListener(null)
    }

    /**
     * If the user clicks on the plus button in the ui, this method will be called.
     */
    protected fun openVideoPicker() {
        // The library is tried first. The system ACTION_PICK intent, limited to video MIME types
        // and allowing multiple selection, is only a fallback. The context must implement
        // ImgLyContext, or the cast throws.
        if (!tryToOpenLibrary()) {
            val activity = (context as ImgLyContext).getImgLyActivity()
            val myIntent = Intent(
                Intent.ACTION_PICK
            )
            myIntent.setDataAndType(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                "video/*"
            )
            myIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
            myIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

            try {
                activity.startForResult(
                    myIntent
                ) { resultCode, data ->
                    if (data == null) {
                        return@startForResult
                    }
                    if (resultCode == Activity.RESULT_OK) {
                        onPickResult(data)
                    }
                }
            } catch (e: ActivityNotFoundException) {
                // This toast is shown when no app can handle the pick intent.
                Toast.makeText(
                    AppContext.context,
                    AppStrings.pickerNotFound,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun onDragEvent(event: DragEvent): Boolean {
        return super.onDragEvent(event)
    }


    /**
     * Simple helper function to open the Library for Videos.
     *
     * @return true if library could be launched, false if not
     */
    fun tryToOpenLibrary(): Boolean {
        // A NoClassDefFoundError means the library panel's classes are not available, and it is
        // reported as false so that the caller falls back to the system picker.
        try {
            return VideoLibraryToolPanel.activateIfAvailable(stateHandler)
        } catch (ignore: NoClassDefFoundError) {
        }
        return false
    }

    /**
     * Inner TouchCallback class for the Gesture handling on the VideoComposerView items
     */
    inner class TouchCallback : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.START or ItemTouchHelper.END,
        0
    ) {
        /**
         * This is the last drop target accepted by onMove. While it is non-null, clearView knows
         * that a move happened and must be committed to the settings.
         */
        private var latestTarget: RecyclerView.ViewHolder? = null

        /**
         * This runs when the drag ends. The adapter has already moved the row, so the row's
         * adapterPosition is its drop position. For example, dragging the clip at 0 over 1 and
         * then 2 gives position 2, and the clip is moved to 2 in the settings.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)

            val target = latestTarget ?: return
            val fromPosition = viewHolder.adapterPosition
            // The clips come first, so with three clips lastPosition is 2 and only positions 0 to
            // 2 count as movable; the add row after them, if shown, never does.
            val lastPosition = videoCompositionSettings.videos.size - 1
            if (fromPosition <= lastPosition) {
                val fromHolder =
                    unwrapViewHolder(viewHolder) as? VideoItemViewHolder
                val targetHolder =
                    unwrapViewHolder(target) as? VideoItemViewHolder
                if (fromHolder != null && targetHolder != null) {
                    videoCompositionSettings.apply {
                        // The finally block releases the lock on the settings even if moveVideo
                        // throws.
                        lock()
                        try {
                            this@VideoComposerView.run {
                                videoCompositionSettings.videos
                                fromHolder.data?.video?.let {
                                    videoCompositionSettings.moveVideo(it, fromPosition)
                                    listAdapter.notifyDataSetChanged()
                                }
                            }
                        } finally {
                            unlock()
                        }
                    }
                }
            }

            // The target is cleared on every path, so a later drag without moves does not commit
            // anything.
            latestTarget = null
        }

        /**
         * Rows after the last clip get no drag directions, so the add row can't be picked up.
         */
        override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val fromPosition = viewHolder.adapterPosition
            val lastPosition = videoCompositionSettings.videos.size - 1

            return if (fromPosition <= lastPosition) {
                super.getDragDirs(recyclerView, viewHolder)
            } else {
                0
            }
        }

        override fun interpolateOutOfBoundsScroll(
            recyclerView: RecyclerView,
            viewSize: Int,
            viewSizeOutOfBounds: Int,
            totalSize: Int,
            msSinceStartScroll: Long
        ): Int {
            // The auto-scroll step is a tenth of how far the dragged view sticks out, whatever the
            // elapsed time; a row 50 px outside the list scrolls 5 px per call.
            return viewSizeOutOfBounds / 10
        }

        /**
         * Both rows must be within the movable range and bound to a VideoItemViewHolder. Only the
         * adapter is told of the move here, while the settings change later in clearView. A
         * rejected move also cancels the long press.
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            val lastPosition = videoCompositionSettings.videos.size - 1
            if (fromPosition <= lastPosition && toPosition <= lastPosition) {
                val fromHolder =
                    unwrapViewHolder(viewHolder) as? VideoItemViewHolder
                val targetHolder =
                    unwrapViewHolder(target) as? VideoItemViewHolder
                if (fromHolder != null && targetHolder != null) {
                    latestTarget = target
                    listAdapter.notifyItemMoved(fromPosition, toPosition)
                    return true
                }
            }
            cancelLongPress()
            return false
        }

        /**
         * Swipe events are not in use.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        /**
         * Clears the remembered drop target.
         */
        fun startDrag(viewHolder: RecyclerView.ViewHolder) {
            latestTarget = null
        }
    }


    /**
     * ItemAdapter Item for a Video item
     */
    class VideoItem(val video: CompositionPart) :
        StickerBaseItem(null, video.getVideoSource().getThumbnailImageSource()) {
        override fun getLayout(): Int {
            return R.layout.imgly_list_item_media
        }

        override fun getViewHolderClass(): Class<VideoItemViewHolder> {
            return VideoItemViewHolder::class.java
        }

        override fun isSelectable(): Boolean {
            return true
        }

        /**
         * Two items are equal when their parts share the same video source; any object that is not
         * a VideoItem is compared as a null source.
         */
        override fun equals(other: Any?): Boolean {
            return video.getVideoSource() == (other as? VideoItem)?.video?.getVideoSource()
        }

        override fun hashCode(): Int {
            return video.hashCode()
        }

        override fun toString(): String {
            return name ?: "unknown"
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VideoItem> = object : Parcelable.Creator<VideoItem> {
                override fun createFromParcel(source: Parcel): VideoItem {
                    // Restoring a VideoItem from a Parcel always throws.
                    throw NotImplementedError()
                }

                override fun newArray(size: Int): Array<VideoItem?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * ItemAdapter Item for "add a Video" Button item
     */
    class VideoAddItem : StickerBaseItem("Video1") {
        override fun getLayout(): Int {
            return R.layout.imgly_list_item_add_button
        }

        override fun getViewHolderClass(): Class<VideoItemViewHolder> {
            return VideoItemViewHolder::class.java
        }

        override fun isSelectable(): Boolean {
            return false
        }

        override fun equals(other: Any?): Boolean {
            // Every VideoAddItem equals every other one by exact class, which matches the constant
            // hash code below.
            return other?.javaClass == VideoAddItem::class.java
        }

        override fun hashCode(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VideoAddItem> = object : Parcelable.Creator<VideoAddItem> {
                override fun createFromParcel(source: Parcel): VideoAddItem {
                    // An add item carries no data, so restoring one simply makes a new item.
                    return VideoAddItem()
                }

                override fun newArray(size: Int): Array<VideoAddItem?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The Viewholder for "add" and "video"
     */
    class VideoItemViewHolder(v: View) : DefaultViewHolder(v) {
        /**
         * Both item types share this holder class, so this is null when the holder shows the add
         * button. clearView reads the dragged clip from this field.
         */
        var data: VideoItem? = null

        override fun bindData(item: StickerBaseItem?) {
            super.bindData(item)
            data = item as? VideoItem
        }
    }


}
