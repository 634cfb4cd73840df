package ly.img.android.pesdk.ui.panels.item;

/** The library entry that opens the system's video picker. */
public class VideoPickerItem extends PanelItem {
}
