package com.brasato.app.ui.detail

/**
 * Envia a foto da nota fiscal capturada pela câmera.
 */
internal class SendNotaPhotoCoroutine(
    private val vm: DetailViewModel,
    private val jpeg: ByteArray
) {
    /**
     * Suspends until enviarFotoNota finishes. The caller chooses the scope it runs in.
     */
    suspend operator fun invoke() {
        vm.enviarFotoNota(jpeg)
    }
}
