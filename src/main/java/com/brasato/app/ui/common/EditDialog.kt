package com.brasato.app.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brasato.app.ui.theme.AlltimeColors

/**
 * Base dos diálogos de edição/entrada: fundo `card`, título em `textPri`, botão
 * confirmar em `accent`, rodapé opcional em `textSec` 11sp e linha de erro em
 * `danger`. O conteúdo (TextField, ChipGroup...) é fornecido pelo chamador.
 *
 * [podeSalvar] habilita o confirmar; [salvando] desabilita tudo e troca o texto do
 * confirmar (default "Salvar" / "Salvando…").
 */
@Composable
fun EditDialog(
    titulo: String,
    podeSalvar: Boolean,
    salvando: Boolean,
    onDismiss: () -> Unit,
    onSalvar: () -> Unit,
    rodape: String? = null,
    erro: String? = null,
    textoSalvar: String = "Salvar",
    textoSalvando: String = "Salvando…",
    content: @Composable () -> Unit,
) {
    // Back presses and taps outside are ignored while saving, so the dialog stays open until the
    // caller clears salvando or removes it; Cancel is disabled for the same span.
    AlertDialog(
        onDismissRequest = { if (!salvando) onDismiss() },
        confirmButton = {
            TextButton(onClick = onSalvar, enabled = podeSalvar && !salvando) {
                // The confirm button is disabled while saving even when podeSalvar is true, so
                // onSalvar cannot fire again from here mid-save.
                Text(if (salvando) textoSalvando else textoSalvar, color = AlltimeColors.accent, fontWeight = FontWeight.SemiBold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !salvando) {
                Text("Cancelar", color = AlltimeColors.textSec)
            }
        },
        title = { Text(titulo, color = AlltimeColors.textPri, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Order is fixed: the caller's fields, then the error line, then the footer, each
                // separated by 12dp.
                content()
                // A null erro adds no row and no spacing.
                if (erro != null) {
                    Text(erro, color = AlltimeColors.danger, fontSize = 12.sp)
                }
                if (rodape != null) {
                    Text(rodape, color = AlltimeColors.textSec, fontSize = 11.sp)
                }
            }
        },
        containerColor = AlltimeColors.card,
    )
}

/** Cores do OutlinedTextField usadas nos diálogos (foco em accent). */
@Composable
fun dialogFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = AlltimeColors.accent,
    unfocusedBorderColor = AlltimeColors.textSec,
    focusedLabelColor = AlltimeColors.accent,
    focusedTextColor = AlltimeColors.textPri,
    unfocusedTextColor = AlltimeColors.textPri,
    cursorColor = AlltimeColors.accent,
)
