/*
 * Serializable warranty request whose raw status code drives both a display label and an open
 * flag.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WarrantyRequest(
    val id: String,
    val protocolo: String? = null,
    val toolId: String? = null,
    val descricao: String? = null,
    val status: String,
    val createdAt: String? = null,
    val updatedAt: String? = null,
) {
    /**
     * Unknown codes fall back to the raw value, so "x" displays as "x".
     */
    val statusLabel: String get() = when (status) {
        "aberta" -> "Aberta"
        "em_atendimento" -> "Em atendimento"
        "resolvida" -> "Resolvida"
        "recusada" -> "Recusada"
        else -> status
    }
    /**
     * Only "aberta" and "em_atendimento" count as open.
     */
    val isOpen: Boolean get() = status == "aberta" || status == "em_atendimento"
}
