/*
 * Shows a Giphy sticker grid inside the editor's custom-sticker screen and switches between a
 * trending feed and a search feed as the user types in the search field. Settings come from the
 * activity's state handler. The search term is saved to GiphySettings so the fragment can restore
 * it. Restoring it is the last step of onViewCreated: setting the field's text fires the watcher,
 * which starts the first load. A separate collector watches the adapter's load states to show the
 * empty and error layouts.
 */
package ly.img.android.pesdk.giphy.feed

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import giphy.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment
import paging.GiphyStickerAdapter
import paging.SearchPagingSource
import paging.TrendingPagingSource
import api.GiphyService

class GiphyStickerFragment : CustomStickersFragment() {

  /**
   * Assigned in onViewCreated before the watcher or any feed is started, so every later use finds
   * it set.
   */
  lateinit var adapter: GiphyStickerAdapter

  private fun getSavedSearchTerm(): String {
    return (getActivity() as ImgLyActivity).stateHandler.getStateModel(GiphySettings::class).savedSearchTerm
  }

  /**
   * Each call launches its own collector in the view's lifecycle scope and returns its job. The
   * factory builds a fresh service and source each time the pager needs a new source, and
   * collectLatest hands every PagingData to the adapter.
   */
  private fun loadTrendingFeed(apiKey: String, language: String?, rating: String?): Job {
    return viewLifecycleOwner.lifecycleScope.launch {
      Pager(
        config = PagingConfig(pageSize = 20, enablePlaceholders = false),
        pagingSourceFactory = {
          val service = GiphyService.create()
          TrendingPagingSource(service, apiKey, language, rating)
        }
      ).flow.collectLatest { pagingData ->
        adapter.submitData(pagingData)
      }
    }
  }

  /**
   * Casts the host to ImgLyActivity, as getSavedSearchTerm does, so both need that activity type.
   */
  private fun saveSearchTerm(value: String) {
    (getActivity() as ImgLyActivity).stateHandler.getStateModel(GiphySettings::class).savedSearchTerm = value
  }

  /**
   * Clearing the saved term makes the next restore in onViewCreated start on the trending feed.
   */
  override fun resetState() {
    saveSearchTerm("")
  }
  
  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.fragment_giphy_stickers, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
    val errorState = view.findViewById<LinearLayout>(R.id.error_layout)!!
    val retryButton = view.findViewById<Button>(R.id.retry_button)!!
    val emptyState = view.findViewById<LinearLayout>(R.id.empty_layout)!!
    val emptyMessage = view.findViewById<TextView>(R.id.message)!!

    // A failing lookup becomes null, so the fallbacks below apply: an empty key, aspect ratio 1f
    // and 5 columns.
    val stateHandler = try {
      StateHandler.fromContext(requireActivity())
    } catch (ex: StateHandler.StateHandlerException) {
      null
    }

    val giphySettings = stateHandler?.findStateModel(GiphySettings::class.java)
    val giphyAPIKey = giphySettings?.apiKey ?: ""
    val language = giphySettings?.language
    val rating = giphySettings?.rating
    val aspectRatio = giphySettings?.aspectRatio ?: 1f
    val columnCount = giphySettings?.columnCount ?: 5

    adapter = GiphyStickerAdapter(getStickerSelectListener(), aspectRatio)
    recyclerView.layoutManager = GridLayoutManager(context, columnCount)
    recyclerView.adapter = adapter

    // The adapter is already attached, so the grid exists but stays empty. Returning here skips
    // the watcher and the term restore, so nothing is ever loaded.
    if (giphyAPIKey.isEmpty()) {
      Toast.makeText(
        context,
        resources.getString(R.string.giphy_missing_api_key),
        Toast.LENGTH_LONG)
        .show()
      return
    }

    val searchField = view.findViewById<EditText>(R.id.search_field)!!
    // Kept outside the watcher so each text change can cancel the trending or search feed started
    // by the previous one.
    var searchJob: Job? = null

    searchField.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(editable: Editable?) {
        // The trimmed text only picks trending or search. The raw text is what gets saved and
        // queried, so "  cat " searches "  cat ", while "   " loads trending.
        val value = editable.toString().trim()

        if (value.isEmpty()) {
          searchJob?.cancel()
          searchJob = loadTrendingFeed(giphyAPIKey, language, rating)
          saveSearchTerm("")
        } else {
          searchJob?.cancel()
          val searchTerm = editable.toString()
          saveSearchTerm(searchTerm)
          // A keystroke within 500 ms cancels this job during the delay, so only the last pause in
          // typing builds a search Pager.
          searchJob = viewLifecycleOwner.lifecycleScope.launch {
            // Debounce typing before querying
            delay(500)
            Pager(
              config = PagingConfig(pageSize = 20, enablePlaceholders = false),
              pagingSourceFactory = {
                val service = GiphyService.create()
                SearchPagingSource(service, searchTerm, giphyAPIKey, language, rating)
              }
            ).flow.collectLatest { pagingData ->
              adapter.submitData(pagingData)
            }
          }
        }
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    })

    viewLifecycleOwner.lifecycleScope.launch {
      // The empty layout shows only when the refresh has finished, pagination has ended and the
      // adapter holds no items. The error layout shows for a failed first load or a failed page.
      adapter.loadStateFlow.collectLatest { loadStates ->
        emptyState.isVisible = (loadStates.refresh is LoadState.NotLoading
            && loadStates.append.endOfPaginationReached
            && adapter.itemCount < 1)
        emptyMessage.text = resources.getString(R.string.giphy_no_results, searchField.text.toString())
        errorState.isVisible = loadStates.refresh is LoadState.Error || loadStates.append is LoadState.Error
      }
    }

    retryButton.setOnClickListener { adapter.retry() }

    // Runs last so that afterTextChanged fires with the restored term. An empty term triggers the
    // trending feed.
    searchField.setText(getSavedSearchTerm())
  }

  companion object
}
