package com.brasato.app.ui.detail

/**
 * Repassa ao ViewModel o JPEG da plaqueta capturado pela câmera.
 */
internal suspend fun enviarFotoPlaquetaDaCamera(vm: DetailViewModel, jpeg: ByteArray) {
    // Forwards the bytes unchanged; this function adds no checks of its own.
    vm.enviarFotoPlaqueta(jpeg)
}
