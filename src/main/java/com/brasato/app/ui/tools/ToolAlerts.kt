package com.brasato.app.ui.tools

import com.brasato.app.data.model.UserTool
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Alertas puros sobre a cesta do usuário, com a data de hoje injetável.
 *
 * A fonte da verdade é a data gravada em [UserTool.garantiaAte]; se ausente,
 * a garantia é derivada de [UserTool.dataCompra] + meses da Ferramenta Master
 * correspondente ([GarantiaEfetiva]).
 */
object ToolAlerts {

    private val formato = DateTimeFormatter.ISO_LOCAL_DATE

    private fun parse(data: String?): LocalDate? =
        data?.takeIf { it.isNotBlank() }?.let {
            // Unparseable text yields null rather than throwing, so a malformed date counts as
            // absent. Blank strings are skipped before parsing.
            runCatching { LocalDate.parse(it, formato) }.getOrNull()
        }

    /** Garantia efetiva de uma ferramenta, manual ou derivada da compra. */
    data class GarantiaEfetiva(val data: LocalDate, val derivada: Boolean)

    /** Data explícita de garantia, sem derivação. */
    fun garantiaData(tool: UserTool): LocalDate? = parse(tool.garantiaAte)

    /**
     * Garantia a usar para alertas/exibição: a data explícita quando existe
     * ([garantiaAte]); senão deriva de [dataCompra] + meses da Ferramenta
     * Master ([UserTool.master]); senão null (sem base para inferir).
     */
    fun garantiaEfetiva(tool: UserTool): GarantiaEfetiva? {
        /**
         * An explicit date always wins. If it is missing or malformed, the purchase-date
         * derivation is tried instead.
         */
        garantiaData(tool)?.let { return GarantiaEfetiva(it, derivada = false) }
        val compra = parse(tool.dataCompra) ?: return null
        val meses = tool.master?.warrantyMonths ?: return null
        /**
         * plusMonths clamps to the last valid day, so the 31st plus 1 month can land on the 30th.
         */
        return GarantiaEfetiva(compra.plusMonths(meses.toLong()), derivada = true)
    }

    /**
     * Data da garantia *efetiva* (manual ou derivada da compra), não
     * necessariamente `garantiaAte`. Igual a [garantiaEfetiva]`?.data`.
     */
    fun garantiaEfetivaData(tool: UserTool): LocalDate? = garantiaEfetiva(tool)?.data

    /** Vencimento efetivo, manual ou derivado da compra. null = sem garantia rastreável. */
    fun diasParaVencer(tool: UserTool, hoje: LocalDate = LocalDate.now()): Long? =
        garantiaEfetivaData(tool)?.let { ChronoUnit.DAYS.between(hoje, it) }

    enum class EstadoGarantia { SEM_GARANTIA, VENCIDA, VENCE_EM_BREVE, VALIDA }

    fun estadoGarantia(tool: UserTool, hoje: LocalDate = LocalDate.now()): EstadoGarantia {
        val dias = diasParaVencer(tool, hoje) ?: return EstadoGarantia.SEM_GARANTIA
        return when {
            dias < 0 -> EstadoGarantia.VENCIDA
            // Positive days mean the date is after hoje. 0 to 30 inclusive is VENCE_EM_BREVE, 31
            // is VALIDA and -1 is VENCIDA.
            dias <= 30 -> EstadoGarantia.VENCE_EM_BREVE
            else -> EstadoGarantia.VALIDA
        }
    }

    /** Rótulo curto pro card — ex. "Vence em 2d", "Vencida", "Válida". */
    fun rotuloGarantia(tool: UserTool, hoje: LocalDate = LocalDate.now()): String {
        val dias = diasParaVencer(tool, hoje) ?: return "Sem garantia"
        return when {
            dias < 0 -> "Vencida"
            // Day 0 is still inside the warning window; only the label differs.
            dias == 0L -> "Vence hoje"
            dias <= 30 -> "Vence em ${dias}d"
            else -> "Válida"
        }
    }

    /**
     * Ferramentas que vencem em até 30 dias (inclusive hoje, exclusive já
     * vencidas) — usa a garantia *efetiva* ([garantiaEfetiva]), não só a data
     * explícita.
     */
    fun vencendoEmAte30Dias(
        tools: List<UserTool>,
        hoje: LocalDate = LocalDate.now()
    ): List<UserTool> =
        tools.filter {
            val vencimento = garantiaEfetivaData(it) ?: return@filter false
            // This is the same 0–30 day window as VENCE_EM_BREVE, so hoje and hoje+30 both pass.
            !vencimento.isBefore(hoje) && !vencimento.isAfter(hoje.plusDays(30))
        }

    /** Ferramentas sem número de série cadastrado. */
    fun semNumeroDeSerie(tools: List<UserTool>): List<UserTool> = tools.filter { it.serial.isNullOrBlank() }
}
