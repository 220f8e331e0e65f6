package com.brasato.app.data.model

import kotlinx.serialization.json.Json

/**
 * The one Json of the app (API, refresh and caches). Defaults are left out of requests, and
 * unknown keys in replies are skipped, so error bodies decode into their one-field classes.
 */
val appJson = Json { ignoreUnknownKeys = true }
