/*
 * Pairs an optional encoded string with an optional hashed string.
 */
package sdk.pendo.io.compose

internal data class EncodedAndHashed(val encoded: String?, val hashed: String?)
