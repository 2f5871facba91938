package app.backend.response

/**
 * Where a device's backend identifiers come from; the backend's config answer is one source.
 */
internal interface IdentifierSource
