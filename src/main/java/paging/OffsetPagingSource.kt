package paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.GiphyItem
import api.GiphyResponse
import java.io.IOException

/**
 * Stickers page by page: a page's key is its offset, the first page starts at 0 and the next key
 * is null once the service has no more; a failing service gives an error result.
 */
abstract class OffsetPagingSource : PagingSource<Int, GiphyItem>() {

  protected abstract suspend fun fetch(limit: Int, offset: Int): GiphyResponse

  override suspend fun load(params: LoadParams<Int>): LoadResult<Int, GiphyItem> {
    val offset = params.key ?: 0
    return try {
      val response = fetch(params.loadSize, offset)
      val next = offset + response.pagination.count
      LoadResult.Page(response.data, null, next.takeIf { response.data.isNotEmpty() && it < response.pagination.totalCount })
    } catch (e: IOException) {
      LoadResult.Error(e)
    }
  }

  override fun getRefreshKey(state: PagingState<Int, GiphyItem>): Int? = null
}
