/*
 * Serializable payload carrying one required, non-null string, encoded under the field name
 * version.
 */
package com.brasato.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ConsentRequest(val version: String)
