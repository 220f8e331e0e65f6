package com.brasato.app.ui.camera

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import java.io.File

/**
 * Seletor de imagem da galeria do sistema — alternativa à câmera. Copia o
 * conteúdo escolhido para um arquivo temporário local e entrega o caminho
 * em [onFotoEscolhida].
 */
@Composable
fun rememberGalleryPicker(onFotoEscolhida: (String) -> Unit): () -> Unit {
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri ?: return@rememberLauncherForActivityResult
        val caminho = copiarParaArquivoTemporario(context, uri)
        if (caminho != null) onFotoEscolhida(caminho)
    }
    return { launcher.launch("image/*") }
}

/**
 * Copia o conteúdo do URI informado para um arquivo temporário em `cacheDir/camera`
 * e retorna o caminho absoluto. Retorna `null` se a cópia falhar.
 */
private fun copiarParaArquivoTemporario(context: Context, uri: Uri): String? {
    // Diretório compartilhado com o CameraCapture.
    val dir = File(context.cacheDir, "camera").apply { mkdirs() }
    // The prefix keeps these apart from camera captures in the shared folder. The .jpg name does
    // not depend on the source type.
    val destino = File(dir, "galeria-${System.currentTimeMillis()}.jpg")
    return try {
        // If openInputStream returns null, no file is written and null is returned.
        context.contentResolver.openInputStream(uri)?.use { input ->
            destino.outputStream().use { output -> input.copyTo(output) }
        } ?: return null
        destino.absolutePath
    } catch (_: Exception) {
        // Any read or write error yields null, and a partly written file may be left in the cache.
        null
    }
}
