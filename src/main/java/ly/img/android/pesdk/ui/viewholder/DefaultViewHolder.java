package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.ui.panels.item.StickerBaseItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import resources.R;

/** Binds a StickerBaseItem's thumbnail and name into its row (views {@code image} and {@code label}, where the row has them). */
public class DefaultViewHolder {
  public final View itemView;

  public DefaultViewHolder(View itemView) {
    this.itemView = itemView;
  }

  public void bindData(StickerBaseItem item) {
    ImageSourceView image = itemView.findViewById(R.id.image);
    TextView label = itemView.findViewById(R.id.label);
    if (image != null) image.setImageSource(item == null ? null : item.getThumbnailSource());
    if (label != null) label.setText(item == null ? null : item.getName());
  }
}
