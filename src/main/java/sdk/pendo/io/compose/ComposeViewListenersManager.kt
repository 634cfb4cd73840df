/*
 * Attaches one shared draw listener to a keyed set of view groups, so that every draw pass on any
 * of them becomes a Unit emission on a shared flow. Callers pass the full current map. Work on the
 * main dispatcher then detaches views whose keys have gone and attaches views with new keys,
 * leaving views present in both with a single registration. Both methods only launch that work, so
 * the map changes after they return.
 */
package sdk.pendo.io.compose

import android.view.ViewGroup
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import sdk.pendo.io.logging.PendoLogger

internal class ComposeViewListenersManager(
    private val drawEventsFlow: MutableSharedFlow<Unit>,
    private val coroutineMainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {

    /**
     * Weak references keep tracked views collectable. An entry whose view was collected stays
     * until its key leaves a later map or everything is removed.
     */
    var composeViewMap: MutableMap<Int, WeakReference<ViewGroup>> = mutableMapOf()

    val drawListener = ViewTreeObserver.OnDrawListener {
        // tryEmit never suspends inside the draw callback; whether a burst of draws is kept or
        // dropped depends on the flow's buffer settings.
        drawEventsFlow.tryEmit(Unit)
    }

    @Synchronized
    fun addComposeViewListeners(androidComposeViewMap: Map<Int, WeakReference<ViewGroup>>) {
        CoroutineScope(coroutineMainDispatcher).launch {
            // for each one that is in our current map but not in the new one we remove it with the listener !
            composeViewMap = composeViewMap.filter {
                if (!androidComposeViewMap.containsKey(it.key)) {
                    PendoLogger.d(
                        TAG,
                        "androidComposeView is not in the map anymore, removing it - ${it.key}"
                    )
                    it.value.get()?.viewTreeObserver?.removeOnDrawListener(drawListener)
                    false
                } else {
                    true
                }
            } as MutableMap<Int, WeakReference<ViewGroup>>

            // for each one that is in the new map but not in the current one we add with the new listener !
            composeViewMap.putAll(androidComposeViewMap.filter {
                // This checks against the already pruned map, so keys kept from before are not
                // registered a second time.
                !composeViewMap.containsKey(it.key)
            }.onEach {
                PendoLogger.d(
                    TAG,
                    "androidComposeView is new, adding it - ${it.key} for view ${it.value.get()}"
                )
                // A view already collected is still stored, but it gets no listener.
                it.value.get()?.viewTreeObserver?.addOnDrawListener(drawListener)
            })

            PendoLogger.d(TAG, "over all we now have - ${composeViewMap.size}")
        }
    }

    @Synchronized
    fun removeAllListeners() {
        CoroutineScope(coroutineMainDispatcher).launch {
            composeViewMap.forEach {
                // a collected view has no listener left to remove
                val androidComposeView = it.value.get() ?: return@forEach

                androidComposeView.viewTreeObserver.removeOnDrawListener(drawListener)
            }
            // Clearing only after the loop avoids changing the map while forEach iterates it.
            composeViewMap.clear()
        }
    }

    companion object {
        private const val TAG = "ComposeViewListenersManager"
    }
}
