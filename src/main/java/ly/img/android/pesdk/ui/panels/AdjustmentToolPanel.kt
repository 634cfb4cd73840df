package ly.img.android.pesdk.ui.panels

/** The tool panel that the main menu offers under this name; its UI comes with the panel framework. */
open class AdjustmentToolPanel
