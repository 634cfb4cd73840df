package ly.img.android.pesdk.backend.model

import features.Feature
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import kotlin.reflect.KClass

/** Hands out the one state model of each class: a SettingsList before the editor, a StateHandler in it. */
interface StateModelProvider {
  fun <T : ImglyState> getModel(kClass: KClass<T>): T

  fun hasFeature(feature: Feature): Boolean

  /** The handler that new layers of these models are attached to. */
  val stateHandler: StateHandler

  /** Clears that model's values before a document is applied. */
  fun resetModel(clazz: Class<*>)
}
