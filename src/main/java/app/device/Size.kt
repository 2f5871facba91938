/*
 * Screen width and height, as ConfigService sends them with the config request.
 */
package app.device

internal data class Size(val width: Int, val height: Int)
