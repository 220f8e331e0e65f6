/*
 * Holds the JSON body that askTool posts to tools/{id}/ask, carrying one question string.
 */
package com.brasato.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class AskRequest(val question: String)
