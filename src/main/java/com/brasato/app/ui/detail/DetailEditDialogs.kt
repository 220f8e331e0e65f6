/*
 * Provides four edit dialogs for a tool's detail screen: serial number, brand/model/description,
 * purchase data, and firmware/calibration. Each dialog copies the current values into local
 * Compose state, shows editable fields inside the shared EditDialog, and passes plain strings back
 * through onSalvar. The caller owns saving, closing, and the salvando flag. Only the purchase
 * dialog changes values before handing them back.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasato.app.ui.common.EditDialog
import com.brasato.app.ui.common.dialogFieldColors
import com.brasato.app.ui.theme.AlltimeColors

/**
 * Edits only the serial number, and returns the typed text exactly as entered, without trimming.
 */
@Composable
fun SerialEditDialog(
    atual: String?,
    salvando: Boolean,
    onDismiss: () -> Unit,
    onSalvar: (String) -> Unit,
) {
    // remember has no key, so the field is seeded from atual only once. If atual changes while the
    // dialog is open, the field keeps what the user typed. A null value shows as an empty field.
    var serial by remember { mutableStateOf(atual ?: "") }

    // podeSalvar is fixed at true, so an empty serial can be submitted.
    EditDialog(
        titulo = "Número de série",
        podeSalvar = true,
        salvando = salvando,
        onDismiss = onDismiss,
        onSalvar = { onSalvar(serial) },
        rodape = "Dica: a foto da placa de identificação também preenche este campo " +
            "automaticamente quando ele está vazio.",
    ) {
        // Characters capitalization only hints the keyboard. Pasted or lowercase-typed text keeps
        // its case.
        OutlinedTextField(
            value = serial,
            onValueChange = { serial = it },
            label = { Text("Número de série") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
            modifier = Modifier.fillMaxWidth(),
            colors = dialogFieldColors(),
        )
    }
}

/**
 * Edits brand, model and description. Saving is enabled only when brand and model are both
 * non-blank.
 */
@Composable
fun IdentityEditDialog(
    marcaAtual: String?,
    modeloAtual: String?,
    descricaoAtual: String,
    salvando: Boolean,
    onDismiss: () -> Unit,
    onSalvar: (marca: String, modelo: String, descricao: String) -> Unit,
) {
    var marca by remember { mutableStateOf(marcaAtual ?: "") }
    var modelo by remember { mutableStateOf(modeloAtual ?: "") }
    // descricaoAtual is non-nullable, so it needs no empty-string fallback like the two fields
    // above.
    var descricao by remember { mutableStateOf(descricaoAtual) }

    // Marca e modelo são obrigatórios para procurar a ferramenta no catálogo de novo.
    val podeSalvar = marca.isNotBlank() && modelo.isNotBlank()

    // podeSalvar is recomputed on every recomposition as the user types. A model of only spaces
    // keeps saving disabled. Values that pass the check are still sent untrimmed, so " Bosch "
    // arrives with its spaces.
    EditDialog(
        titulo = "Corrigir dados",
        podeSalvar = podeSalvar,
        salvando = salvando,
        onDismiss = onDismiss,
        onSalvar = { onSalvar(marca, modelo, descricao) },
        rodape = "Ao salvar, o sistema procura a ferramenta no catálogo de novo — é " +
            "assim que ela volta a mostrar garantia, manual e imagem depois de um erro " +
            "de digitação.",
    ) {
        OutlinedTextField(
            value = marca,
            onValueChange = { marca = it },
            label = { Text("Marca") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = dialogFieldColors(),
        )
        OutlinedTextField(
            value = modelo,
            onValueChange = { modelo = it },
            label = { Text("Modelo") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
            modifier = Modifier.fillMaxWidth(),
            colors = dialogFieldColors(),
        )
        OutlinedTextField(
            value = descricao,
            onValueChange = { descricao = it },
            label = { Text("Descrição") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = dialogFieldColors(),
        )
    }
}

/**
 * Edits purchase date, price, currency and store. It shows the price with a decimal comma and
 * returns it with a decimal point.
 */
@Composable
fun PurchaseEditDialog(
    dataAtual: String?,
    precoAtual: String?,
    moedaAtual: String?,
    lojaAtual: String?,
    salvando: Boolean,
    onDismiss: () -> Unit,
    onSalvar: (data: String, preco: String, moeda: String, loja: String) -> Unit,
) {
    var data by remember { mutableStateOf(dataAtual ?: "") }
    // Every dot becomes a comma for display. For example, a stored "500.00" shows as "500,00", and
    // a null price shows as an empty field.
    var preco by remember { mutableStateOf((precoAtual ?: "").replace(".", ",")) }
    // A null currency starts as BRL, so one chip is selected even when nothing was saved.
    var moeda by remember { mutableStateOf(moedaAtual ?: "BRL") }
    var loja by remember { mutableStateOf(lojaAtual ?: "") }

    // On save, the price is trimmed and commas are turned back into dots: " 500,00 " becomes
    // "500.00". Date and store are trimmed too. If the cleaned price is empty, the currency is
    // sent as "" no matter which chip is selected.
    EditDialog(
        titulo = "Dados da compra",
        podeSalvar = true,
        salvando = salvando,
        onDismiss = onDismiss,
        onSalvar = {
            val precoLimpo = preco.trim().replace(",", ".")
            // Sem preço, a moeda também vai em branco.
            onSalvar(data.trim(), precoLimpo, if (precoLimpo.isEmpty()) "" else moeda, loja.trim())
        },
        rodape = "A garantia é recalculada a partir da data da compra quando o catálogo " +
            "conhece o prazo do modelo. Deixar um campo em branco apaga o valor salvo.",
    ) {
        // The date is free text with no format check here. Only trimming happens before it is
        // sent.
        OutlinedTextField(
            value = data,
            onValueChange = { data = it },
            label = { Text("Data (AAAA-MM-DD)") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = dialogFieldColors(),
        )
        // The Decimal keyboard type is just an input hint. The text is never parsed as a number in
        // this dialog.
        OutlinedTextField(
            value = preco,
            onValueChange = { preco = it },
            label = { Text("Preço pago (ex.: 500,00)") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            modifier = Modifier.fillMaxWidth(),
            colors = dialogFieldColors(),
        )

        Text("Moeda", color = AlltimeColors.textSec, fontSize = 12.sp)
        // horizontalScroll lets the currency chips scroll sideways instead of being cut off on
        // narrow screens.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A chip is selected by string equality with moeda. A saved currency that is not in
            // MOEDAS selects no chip, but it is kept and sent back unless the user taps a chip.
            MOEDAS.forEach { sigla ->
                FilterChip(
                    selected = moeda == sigla,
                    onClick = { moeda = sigla },
                    label = { Text(sigla) },
                    colors = FilterChipDefaults.filterChipColors(
                        labelColor = AlltimeColors.textSec,
                        selectedContainerColor = AlltimeColors.accent,
                        selectedLabelColor = AlltimeColors.bg,
                    ),
                )
            }
        }

        OutlinedTextField(
            value = loja,
            onValueChange = { loja = it },
            label = { Text("Loja / onde comprou") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = dialogFieldColors(),
        )
    }
}

/**
 * Moedas oferecidas no seletor da compra; BRL é a escolha padrão.
 */
private val MOEDAS = listOf("BRL", "NZD", "AUD", "USD", "EUR")

/**
 * Editor da versão do firmware e das datas de calibração.
 */
@Composable
fun CalibrationEditDialog(
    firmwareAtual: String?,
    ultimaAtual: String?,
    proximaAtual: String?,
    salvando: Boolean,
    onDismiss: () -> Unit,
    onSalvar: (firmware: String, ultima: String, proxima: String) -> Unit,
) {
    // Null values become empty fields, and all three are sent untrimmed. The dialog does not
    // separate a blank date from a deleted one; the receiver of onSalvar decides what an empty
    // string means.
    var firmware by remember { mutableStateOf(firmwareAtual ?: "") }
    var ultima by remember { mutableStateOf(ultimaAtual ?: "") }
    var proxima by remember { mutableStateOf(proximaAtual ?: "") }

    // podeSalvar is always true, so all three fields can be submitted empty.
    EditDialog(
        titulo = "Calibração e Firmware",
        podeSalvar = true,
        salvando = salvando,
        onDismiss = onDismiss,
        onSalvar = { onSalvar(firmware, ultima, proxima) },
        rodape = "Deixar uma data em branco preserva o que já está salvo — só o " +
            "firmware pode ser limpo por aqui.",
    ) {
        OutlinedTextField(
            value = firmware,
            onValueChange = { firmware = it },
            label = { Text("Versão do firmware") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = dialogFieldColors(),
        )
        // Like the purchase date, these calibration dates are free text with no format check.
        OutlinedTextField(
            value = ultima,
            onValueChange = { ultima = it },
            label = { Text("Última calibração (AAAA-MM-DD)") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = dialogFieldColors(),
        )
        OutlinedTextField(
            value = proxima,
            onValueChange = { proxima = it },
            label = { Text("Próxima calibração (AAAA-MM-DD)") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = dialogFieldColors(),
        )
    }
}
