package ly.img.android.pesdk.utils

import android.content.Context
import android.content.res.Resources
import androidx.annotation.ColorRes

object ColorResolver {
  /** The colour value of a colour resource. */
  @JvmStatic
  fun resolve(context: Context, @ColorRes id: Int, theme: Resources.Theme?): Int = context.resources.getColor(id, theme)
}
