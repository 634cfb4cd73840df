package paging

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.CombinedLoadStates
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.recyclerview.widget.RecyclerView
import api.GiphyItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment
import kotlin.math.roundToInt

/**
 * The sticker grid's adapter over paged stickers: it shows the pages handed to [submitData] in
 * cells of the given aspect ratio (width over height) and gives a tapped sticker's image to
 * [listener]. Binding a cell tells the pager how far the grid has come, so it loads the next page.
 */
class GiphyStickerAdapter(
  private val listener: CustomStickersFragment.OnStickerSelectListener?,
  private val aspectRatio: Float
) : RecyclerView.Adapter<GiphyStickerAdapter.StickerHolder>() {

  private val presenter = object : PagingDataPresenter<GiphyItem>() {
    override suspend fun presentPagingDataEvent(event: PagingDataEvent<GiphyItem>) = notifyDataSetChanged()
  }

  val loadStateFlow: Flow<CombinedLoadStates> = presenter.loadStateFlow.filterNotNull()

  /** Shows [pagingData]; returns only when other data replaces it. */
  suspend fun submitData(pagingData: PagingData<GiphyItem>) = presenter.collectFrom(pagingData)

  /** Loads again the page whose load failed. */
  fun retry() = presenter.retry()

  override fun getItemCount(): Int = presenter.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StickerHolder(StickerCell(parent.context, aspectRatio))

  override fun onBindViewHolder(holder: StickerHolder, position: Int) {
    val item = presenter[position] ?: return
    holder.cell.text = item.title
    holder.cell.setOnClickListener { listener?.onStickerSelected(Uri.parse(item.url)) }
  }

  class StickerHolder(val cell: TextView) : RecyclerView.ViewHolder(cell)

  /** As wide as its column, and as high as that width over the aspect ratio. */
  private class StickerCell(context: Context, private val aspectRatio: Float) : TextView(context) {
    init {
      gravity = Gravity.CENTER
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
      val width = MeasureSpec.getSize(widthMeasureSpec)
      super.onMeasure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec((width / aspectRatio).roundToInt(), MeasureSpec.EXACTLY)
      )
    }
  }
}
