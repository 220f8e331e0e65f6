/*
 * Shows a dialog for linking a purchase: the user types a document and a code, the confirm button
 * sends both to vm.resgatar in a coroutine, and the result comes back only through vm.state. While
 * itensVinculados is null the dialog shows the input form, and once it is set the dialog switches
 * to a success panel with just an OK button. The resgatando flag locks dismissal and buttons
 * during a request, and erro is shown under the fields.
 */
package com.brasato.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasato.app.ui.common.dialogFieldColors
import com.brasato.app.ui.theme.AlltimeColors
import kotlinx.coroutines.launch

@Composable
fun ClaimDialog(
    vm: ClaimViewModel,
    onFechar: () -> Unit
) {
    // Collecting the flow recomposes the dialog on every state change, which switches between the
    // form and success branches and updates the enabled state of the buttons.
    val estado by vm.state.collectAsState()
    // The scope is tied to this composition, so a running resgatar launch is cancelled if the
    // dialog leaves the screen.
    val escopo = rememberCoroutineScope()

    // Both inputs live only in this composition, so they survive recompositions but start empty
    // each time the dialog is shown again.
    var documento by remember { mutableStateOf("") }
    var codigo    by remember { mutableStateOf("") }

    // Tapping outside or pressing back is ignored while resgatando is true, so a running request
    // cannot be dismissed halfway.
    AlertDialog(
        onDismissRequest = { if (!estado.resgatando) onFechar() },
        confirmButton = {
            if (estado.itensVinculados != null) {
                // After a successful link this is the only way to close, because the dismiss slot
                // below renders nothing in that state.
                TextButton(onClick = onFechar) { Text("OK", color = AlltimeColors.accent) }
            } else {
                // The button is disabled while a request runs and while either field is blank
                // (whitespace-only counts as blank), which also blocks double submission.
                TextButton(
                    onClick = {
                        escopo.launch {
                            // Any return value is ignored; success or failure shows up only
                            // through estado.itensVinculados or estado.erro.
                            vm.resgatar(documento, codigo)
                        }
                    },
                    enabled = !estado.resgatando && documento.isNotBlank() && codigo.isNotBlank()
                ) {
                    Text(
                        text = if (estado.resgatando) "Vinculando…" else "Vincular Compra",
                        color = AlltimeColors.accent,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        },
        dismissButton = {
            if (estado.itensVinculados == null) {
                // Cancel is disabled during a request, matching the locked onDismissRequest.
                TextButton(onClick = onFechar, enabled = !estado.resgatando) {
                    Text("Cancelar")
                }
            }
        },
        title = { Text("Vincular Compra do Site", color = AlltimeColors.textPri) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {

                if (estado.itensVinculados != null) {
                    // The null check just above is what makes the !! hold; estado is a delegated
                    // local, so Kotlin cannot smart-cast it.
                    val qtd = estado.itensVinculados!!
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AlltimeColors.success.copy(alpha = 0.12f), RoundedCornerShape(10.dp))
                            .padding(12.dp)
                    ) {
                        // For example, qtd 1 gives the singular text, while qtd 3 gives "Compra
                        // vinculada — 3 ferramentas!".
                        Text(
                            text = if (qtd == 1) "Compra vinculada — 1 ferramenta!" else "Compra vinculada — $qtd ferramentas!",
                            color = AlltimeColors.success,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = "Volte para Minhas Ferramentas e atualize a lista para ver.",
                            color = AlltimeColors.textSec,
                            fontSize = 12.sp
                        )
                    }
                } else {
                    Text(
                        text = "Informe o CPF/CNPJ usado na compra e o código único que veio com o seu pedido.",
                        color = AlltimeColors.textSec,
                        fontSize = 13.sp
                    )

                    // The number keyboard is only a hint; input is not filtered, so dots, dashes
                    // or slashes can still reach resgatar.
                    OutlinedTextField(
                        value = documento,
                        onValueChange = { documento = it },
                        label = { Text("CPF ou CNPJ") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        colors = dialogFieldColors()
                    )

                    // Character capitalization only sets the keyboard; the stored text keeps
                    // whatever case is typed.
                    OutlinedTextField(
                        value = codigo,
                        onValueChange = { codigo = it },
                        label = { Text("Código da compra") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                        colors = dialogFieldColors()
                    )

                    // A null erro shows nothing, and the error appears only in the form branch,
                    // never next to the success panel.
                    estado.erro?.let { erro ->
                        Text(text = erro, color = AlltimeColors.danger, fontSize = 12.sp)
                    }
                }
            }
        },
        containerColor = AlltimeColors.card
    )
}
