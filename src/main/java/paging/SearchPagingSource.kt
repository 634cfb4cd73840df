package paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.GiphyItem
import api.GiphyService
import java.io.IOException

/**
 * The stickers found for [query], page by page: a page's key is its offset, the first page starts
 * at 0 and the next key is null once the service has no more.
 */
class SearchPagingSource(
  private val service: GiphyService,
  private val query: String,
  private val apiKey: String,
  private val language: String?,
  private val rating: String?
) : PagingSource<Int, GiphyItem>() {

  override suspend fun load(params: LoadParams<Int>): LoadResult<Int, GiphyItem> {
    val offset = params.key ?: 0
    return try {
      val response = service.search(apiKey, query, params.loadSize, offset, rating, language)
      val next = offset + response.pagination.count
      LoadResult.Page(response.data, null, next.takeIf { response.data.isNotEmpty() && it < response.pagination.totalCount })
    } catch (e: IOException) {
      LoadResult.Error(e)
    }
  }

  override fun getRefreshKey(state: PagingState<Int, GiphyItem>): Int? = null
}
