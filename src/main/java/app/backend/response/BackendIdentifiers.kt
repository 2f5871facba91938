/*
 * Holds the two device ids ConfigService reads from the config answer.
 */
package app.backend.response

internal data class BackendIdentifiers(
    val backendId: Long,
    val crossPlatformBackendId: Long
) : IdentifierSource
