package ly.img.android.pesdk.ui.panels.item

import datasource.IdItem
import ly.img.android.pesdk.backend.decoder.ImageSource

/** An entry of the sticker lists (a category or a sticker): its id, name and thumbnail. */
abstract class a_2(override val id: String?, var name: String?, var thumbnailSource: ImageSource?) : IdItem()
