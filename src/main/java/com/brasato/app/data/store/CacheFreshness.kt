package com.brasato.app.data.store

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

// Formatação da data e mensagem da faixa de aviso de cache, sem depender do Android.
object CacheFreshness {

    // Ex.: "10/07 às 14h05".
    private val formato = DateTimeFormatter.ofPattern("dd/MM 'às' HH'h'mm", Locale("pt", "BR"))

    /**
     * The day and hour depend on `zone`; pass a fixed zone when the text must not vary by device.
     */
    fun formatarInstante(epochMillis: Long, zone: ZoneId = ZoneId.systemDefault()): String {
        val data = Instant.ofEpochMilli(epochMillis).atZone(zone)
        return data.format(formato)
    }

    /**
     * Mensagem da faixa de aviso de cache, derivada do ESTADO (sem rede? cache? data?).
     * Com `salvoEm` nulo a mensagem não traz data.
     */
    fun mensagem(
        semRede: Boolean,
        temCache: Boolean,
        salvoEm: Long?,
        zone: ZoneId = ZoneId.systemDefault(),
    ): String {
        val quando = salvoEm?.let { formatarInstante(it, zone) }
        // Order matters: every semRede case comes before the server ones, and each dated message
        // precedes its dateless twin, which catches a null `salvoEm`.
        return when {
            semRede && temCache && quando != null -> "Sem conexão — dados de $quando"
            semRede && temCache -> "Sem conexão — mostrando os dados da última atualização."
            semRede -> "Sem conexão com a internet."
            temCache && quando != null -> "Servidor indisponível — dados de $quando"
            temCache -> "O servidor respondeu com erro — mostrando os dados da última atualização."
            else -> "O servidor respondeu com erro. Tente de novo em instantes."
        }
    }
}
