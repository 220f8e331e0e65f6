/*
 * Renders one tool's nameplate card and picks exactly one of four states in priority order: photo
 * present, upload in progress, no photo but camera available, or nothing possible. All state comes
 * from the caller (temFoto, versao, enviando, statusLeitura), and the composable only forwards
 * clicks to camera.abrirCamera or onRemover. The image is loaded by Coil from a server URL built
 * from AppConfig.BASE_URL and toolId, so the caller must change versao after each upload for the
 * new photo to appear.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.brasato.app.R
import com.brasato.app.AppConfig
import com.brasato.app.ui.camera.CameraCaptureController
import com.brasato.app.ui.theme.AlltimeColors

/** Bloco "Placa de identificação": mostra a foto da plaqueta (do servidor,
 *  via [AsyncImage]), o status da leitura e permite capturar / refazer /
 *  remover usando o [CameraCaptureController]. */
@Composable
internal fun DetailPlatePhoto(
    toolId: String,
    temFoto: Boolean,
    versao: Int,
    enviando: Boolean,
    statusLeitura: String?,
    camera: CameraCaptureController,
    onRemover: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .background(AlltimeColors.card, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Placa de identificação", color = AlltimeColors.textPri, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // Shown above every state whenever non-null, independent of the branches below; null hides
        // the line entirely.
        statusLeitura?.let { Text(it, color = AlltimeColors.accent, fontSize = 12.sp) }

        // temFoto is checked before enviando, so if both are true the stored photo and its buttons
        // show and no spinner appears.
        if (temFoto) {
            // BASE_URL is concatenated with no separator before "tools/", so it is expected to end
            // with a slash.
            AsyncImage(
                // O parâmetro v muda a URL a cada nova foto, evitando a imagem em cache.
                model = "${AppConfig.BASE_URL}tools/$toolId/plate-photo?v=$versao",
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .background(AlltimeColors.bg, RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Fit,
            )
            // With SpaceBetween, Retake sits at the left and Remove at the right; without a camera
            // only Remove remains, at the start.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                if (camera.cameraDisponivel) {
                    TextButton(onClick = camera.abrirCamera) { Text(stringResource(R.string.tool_detail_plate_photo_refazer), color = AlltimeColors.accent) }
                }
                // Remove stays available even without a camera; this only calls onRemover, and
                // clearing temFoto afterwards is up to the caller.
                TextButton(onClick = onRemover) { Text(stringResource(R.string.tool_detail_plate_photo_remover), color = AlltimeColors.error) }
            }
        } else if (enviando) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Indeterminate spinner, since no upload progress value is passed in.
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = AlltimeColors.accent, strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text("Enviando foto…", color = AlltimeColors.textSec, fontSize = 13.sp)
            }
        } else if (camera.cameraDisponivel) {
            // The same abrirCamera action serves both the first capture and the retake above.
            TextButton(onClick = camera.abrirCamera) { Text(stringResource(R.string.tool_detail_plate_photo_tirar), color = AlltimeColors.accent) }
            Text(
                "Guarda a plaqueta com o número de série — não se perde nem apagando a etiqueta.",
                color = AlltimeColors.textSec, fontSize = 11.sp,
            )
        } else {
            // Reached only with no photo, no upload running and no camera, so no action is
            // offered.
            Text("Sem foto da placa. (Câmera indisponível neste aparelho.)", color = AlltimeColors.textSec, fontSize = 13.sp)
        }
    }
}
