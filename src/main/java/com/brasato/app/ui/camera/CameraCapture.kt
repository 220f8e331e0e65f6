/*
 * Builds a Compose camera-capture controller whose action checks the CAMERA permission and asks
 * for it if it is missing. Once permission is held, it creates a cache file, exposes it through
 * FileProvider and launches the system TakePicture contract. The pending file lives in shared
 * state: dispararCamera sets it before launch, and the result callback clears it and reports the
 * absolute path only on success. A refused permission sets a flag that the controller exposes.
 */
package com.brasato.app.ui.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File

/**
 * UI/infra de captura de câmera (não-pura): permissão em runtime, captura via
 * Intent com arquivo em cache + FileProvider.
 */
@Composable
fun rememberCameraCapture(onFotoCapturada: (String) -> Unit): CameraCaptureController {
    val context = LocalContext.current
    // Saveable, so the pending file outlives the activity's recreation (e.g. a rotation) while the
    // camera app is open.
    val arquivoAtual = rememberSaveable { mutableStateOf<File?>(null) }
    // Plain remember, so the refused flag is lost when the activity is recreated.
    val permissaoNegada = remember { mutableStateOf(false) }

    val takePictureLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { sucesso ->
        val arquivo = arquivoAtual.value
        // Cleared before reporting, so a later result never reuses an earlier file.
        arquivoAtual.value = null
        if (sucesso && arquivo != null) {
            onFotoCapturada(arquivo.absolutePath)
        }
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { concedida ->
        if (concedida) {
            permissaoNegada.value = false
            // After a grant the camera opens at once, without a second tap.
            dispararCamera(context, takePictureLauncher, arquivoAtual)
        } else {
            permissaoNegada.value = true
        }
    }

    // FEATURE_CAMERA_ANY counts front, back or external cameras; it is re-read on every
    // recomposition.
    val temCamera = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    return CameraCaptureController(
        permissaoNegada = permissaoNegada.value,
        cameraDisponivel = temCamera,
        abrirCamera = {
            val concedida = ContextCompat.checkSelfPermission(
                context, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
            if (concedida) {
                dispararCamera(context, takePictureLauncher, arquivoAtual)
            } else {
                permissionLauncher.launch(Manifest.permission.CAMERA)
            }
        },
    )
}

/** Inicia a captura de foto: arquivo em cache + URI via FileProvider + Intent. */
private fun dispararCamera(
    context: Context,
    launcher: ManagedActivityResultLauncher<Uri, Boolean>,
    arquivoAtual: MutableState<File?>
) {
    val arquivo = criarArquivoTemporario(context)
    // Set before launching, because the TakePicture callback reads it to find the written file.
    arquivoAtual.value = arquivo
    // The authority must match a FileProvider declared under that name, or getUriForFile throws.
    val uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        arquivo
    )
    launcher.launch(uri)
}

/** Arquivo temporário em `cacheDir/camera` que recebe a foto capturada. */
private fun criarArquivoTemporario(context: Context): File {
    val dir = File(context.cacheDir, "camera").apply { mkdirs() }
    // The "captura-" prefix keeps camera files apart from the "galeria-" copies written to this
    // same directory.
    return File(dir, "captura-${System.currentTimeMillis()}.jpg")
}
