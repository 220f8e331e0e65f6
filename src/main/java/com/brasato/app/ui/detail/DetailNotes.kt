/*
 * Renders an editable notes card that keeps a local draft of the saved notes and shows a save
 * button only when that draft differs from them. The draft starts from notasAtuais and resets
 * whenever that value changes. Typing updates only the draft, and saving passes it to onSalvar.
 * Meanwhile, salvando disables the button. Null notes are treated as empty text throughout.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

import com.brasato.app.ui.theme.AlltimeColors

/** Seção NOTAS com edição inline e botão de salvar. */
@Composable
fun DetailNotes(
    notasAtuais: String?,
    salvando: Boolean,
    onSalvar: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keying remember on notasAtuais throws away the draft and reseeds it whenever the caller
    // passes a different value, so unsaved edits are replaced at that moment.
    var rascunho by remember(notasAtuais) { mutableStateOf(notasAtuais ?: "") }
    // Both sides use the same null-to-empty rule, so with notasAtuais = null and rascunho = ""
    // alterado is false and no button appears.
    val alterado = rascunho != (notasAtuais ?: "")

    Column(
        modifier = modifier
            .background(AlltimeColors.card, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Header row with a decorative icon, which has no content description, followed by the
        // section title.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.EditNote,
                null,
                modifier = Modifier.size(16.dp),
                tint = AlltimeColors.accent,
            )
            Spacer(Modifier.width(6.dp))
            Text(
                "NOTAS",
                color = AlltimeColors.textSec,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
            )
        }
        // Edits stay in local state only, and nothing reaches the caller until the save button is
        // pressed.
        OutlinedTextField(
            value = rascunho,
            onValueChange = { rascunho = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Adicionar notas…", color = AlltimeColors.textSec) },
            minLines = 3,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = AlltimeColors.textPri,
                unfocusedTextColor = AlltimeColors.textPri,
                focusedBorderColor = AlltimeColors.accent,
                unfocusedBorderColor = AlltimeColors.textSec,
            ),
        )
        // Typing and then deleting back to the original text hides the button again, because
        // alterado is recomputed on every recomposition.
        if (alterado) {
            // While salvando is true the button stays visible but disabled, so repeated clicks
            // cannot call onSalvar again.
            TextButton(onClick = { onSalvar(rascunho) }, enabled = !salvando) {
                Text(
                    if (salvando) "Salvando…" else "Salvar Notas",
                    color = AlltimeColors.accent,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
