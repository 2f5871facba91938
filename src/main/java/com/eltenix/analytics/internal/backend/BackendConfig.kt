package com.eltenix.analytics.internal.backend

/**
 * The SDK configuration the backend answers with, as JSON text.
 */
internal class BackendConfig(val configuration: String)
