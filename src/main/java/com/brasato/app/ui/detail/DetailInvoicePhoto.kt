/*
 * Renders the invoice photo card on the detail screen, showing one of four states in priority
 * order: a photo already on the server, an upload in progress, an empty state with a camera
 * button, or a plain notice when the device has no camera. The caller owns all state: temFoto,
 * enviando and lendoOcr are plain flags, and versao feeds a query parameter so that a replaced
 * photo is loaded from a new URL. Camera access goes through CameraCaptureController, while
 * removing the photo and AI reading are handed to the onRemover and onLerComIa callbacks.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brasato.app.AppConfig
import com.brasato.app.ui.camera.CameraCaptureController
import com.brasato.app.ui.theme.AlltimeColors

// Bloco "Nota fiscal (foto)" da tela de detalhe — cabeçalho, estados
// (em servidor / enviando / vazio), ações e o botão “Ler com IA”.
@Composable
fun DetailInvoicePhoto(
    toolId: String,
    temFoto: Boolean,
    versao: Int,
    enviando: Boolean,
    lendoOcr: Boolean,
    camera: CameraCaptureController,
    onRemover: () -> Unit,
    onLerComIa: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .background(AlltimeColors.card, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("Nota fiscal (foto)", color = AlltimeColors.textPri,
            fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // temFoto is checked before enviando, so with both true the image and its actions are
        // shown and the upload spinner is not.
        if (temFoto) {
            // Foto que ja esta no servidor; o parametro v muda a URL a cada nova versao.
            AsyncImage(
                model = "${AppConfig.BASE_URL}tools/$toolId/invoice-photo?v=$versao",
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .background(AlltimeColors.bg, RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Fit,
            )
            Row(Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top) {
                // Replacing needs the camera; without one, the removal button is the Row's only
                // child and SpaceBetween places it at the start.
                if (camera.cameraDisponivel) {
                    // abrirCamera is passed directly as the click handler, the same function value
                    // used by the add button, so replacing and adding go through one capture flow.
                    TextButton(onClick = camera.abrirCamera) {
                        Text("Substituir foto", color = AlltimeColors.accent)
                    }
                }
                // This composable keeps no state of its own, so the card only changes after the
                // caller updates temFoto in response to onRemover.
                TextButton(onClick = onRemover) {
                    Text("Remover foto", color = Color(0xFFEF4444))
                }
            }
            // Ler nota fiscal com IA: progresso enquanto le, senao o botao.
            if (lendoOcr) {
                // lendoOcr is only read inside the temFoto branch, so reading progress can never
                // appear for a tool without a photo.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(16.dp), color = AlltimeColors.accent, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text("Lendo a nota… (até 1 minuto)", color = AlltimeColors.textSec, fontSize = 12.sp)
                }
            } else {
                TextButton(onClick = onLerComIa) {
                    Text("🔍 Ler nota com IA", color = AlltimeColors.accent)
                }
            }
        } else if (enviando) {
            // The upload spinner appears only while no photo is on the server yet.
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(16.dp), color = AlltimeColors.accent, strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text("Enviando foto…", color = AlltimeColors.textSec, fontSize = 13.sp)
            }
        } else if (camera.cameraDisponivel) {
            TextButton(onClick = camera.abrirCamera) {
                Text("📷 Adicionar foto", color = AlltimeColors.accent)
            }
            // This note is shown only next to the add button, never in the no-camera state.
            Text("A foto fica guardada com segurança no seu perfil.",
                color = AlltimeColors.textSec, fontSize = 11.sp)
        } else {
            // Sem camera: so avisa que nao ha foto.
            Text("Sem foto da nota. (Câmera indisponível neste aparelho.)",
                color = AlltimeColors.textSec, fontSize = 13.sp)
        }
    }
}
