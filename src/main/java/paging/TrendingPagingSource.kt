package paging

import api.GiphyService

/** The trending stickers, page by page (see [OffsetPagingSource]). */
class TrendingPagingSource(
  private val service: GiphyService,
  private val apiKey: String,
  private val language: String?,
  private val rating: String?
) : OffsetPagingSource() {

  override suspend fun fetch(limit: Int, offset: Int) = service.trending(apiKey, limit, offset, rating, language)
}
