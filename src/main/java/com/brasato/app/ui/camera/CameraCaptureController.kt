package com.brasato.app.ui.camera

/**
 * Controller da captura de câmera: expõe se a permissão foi negada, se o
 * aparelho possui câmera e a ação [abrirCamera] que inicia a captura.
 */
data class CameraCaptureController(
    val permissaoNegada: Boolean,
    val cameraDisponivel: Boolean,
    val abrirCamera: () -> Unit,
)
