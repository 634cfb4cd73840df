/*
 * The section for custom values of the host; the editor applies nothing from it.
 */
package ly.img.android.sdk.config

/**
 * @hide
 */
class Custom
