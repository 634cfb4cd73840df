package ly.img.android.pesdk.ui.adapter;

/** A row of a DataSourceListAdapter. */
public interface ListItem {
}
