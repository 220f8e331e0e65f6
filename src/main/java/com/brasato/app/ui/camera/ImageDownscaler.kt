package com.brasato.app.ui.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import kotlin.math.max

/**
 * Reduz uma imagem para que o lado maior não exceda [maxSide], mantendo a
 * proporção, e a re-codifica em JPEG com a [quality] informada.
 */
object ImageDownscaler {

    /** Dimensões alvo (largura x altura) mantendo a proporção original. */
    fun targetSize(width: Int, height: Int, maxSide: Int): Pair<Int, Int> {
        require(width > 0 && height > 0) { "dimensões inválidas: ${width}x$height" }
        val lado = max(width, height)
        if (lado <= maxSide) return width to height // já pequeno: não aumenta
        val escala = maxSide.toDouble() / lado
        // Example: 4000x3000 with maxSide 1000 uses a scale of 0.25, giving 1000x750. Truncation
        // can reach 0 on very thin images, so each side is kept at 1 or more.
        val novaLargura = (width * escala).toInt().coerceAtLeast(1)
        val novaAltura = (height * escala).toInt().coerceAtLeast(1)
        return novaLargura to novaAltura
    }

    /**
     * Lê o arquivo em [path], reduz o lado maior para no máx. [maxSide] px,
     * corrige a orientação EXIF e devolve os bytes JPEG. Retorna `null` se o
     * arquivo não é uma imagem válida ou não pôde ser decodificado.
     */
    fun jpegFromFile(path: String, maxSide: Int, quality: Int): ByteArray? {
        // Primeiro, só os bounds (sem decodificar pixels) para descobrir o tamanho.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        // A bounds-only decode returns no bitmap. An unreadable file is detected by an outWidth or
        // outHeight that is not positive.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        val (alvoW, alvoH) = targetSize(bounds.outWidth, bounds.outHeight, maxSide)

        // Decodifica já subamostrado (evita carregar a foto em resolução cheia e
        // estourar memória), e depois ajusta ao tamanho alvo exato.
        val opcoes = BitmapFactory.Options().apply {
            inSampleSize = sampleSizeFor(bounds.outWidth, bounds.outHeight, alvoW, alvoH)
        }
        val decodificado = BitmapFactory.decodeFile(path, opcoes) ?: return null

        // Corrige a rotação vinda do EXIF ANTES de reduzir (para medir certo).
        val orientado = aplicarRotacaoExif(path, decodificado)
        // Rotação de 90/270 troca largura e altura em relação aos bounds do arquivo.
        val (finalW, finalH) =
            if ((orientado.width > orientado.height) != (alvoW > alvoH)) alvoH to alvoW else alvoW to alvoH
        val redimensionado = if (orientado.width != finalW || orientado.height != finalH) {
            Bitmap.createScaledBitmap(orientado, finalW, finalH, true).also {
                // createScaledBitmap may return the same instance. The source is recycled only
                // when a new bitmap was made.
                if (it !== orientado) orientado.recycle()
            }
        } else orientado

        val saida = ByteArrayOutputStream()
        // Bitmap.compress accepts quality from 0 to 100.
        redimensionado.compress(Bitmap.CompressFormat.JPEG, quality, saida)
        redimensionado.recycle()
        return saida.toByteArray()
    }

    /** Maior potência de 2 que mantém ambas as dimensões >= das alvo (subamostragem). */
    private fun sampleSizeFor(srcW: Int, srcH: Int, reqW: Int, reqH: Int): Int {
        var tamanho = 1
        if (srcH > reqH || srcW > reqW) {
            val metadeH = srcH / 2
            val metadeW = srcW / 2
            // Example: 4000x3000 down to 1000x750 gives halves of 2000x1500. Size 1 passes, then 2
            // passes (1000x750), then 4 fails, so the sample size is 4 and the decode is 1000x750.
            while (metadeH / tamanho >= reqH && metadeW / tamanho >= reqW) {
                tamanho *= 2
            }
        }
        return tamanho
    }

    /** Rotaciona o bitmap conforme a orientação EXIF do arquivo (se houver). */
    private fun aplicarRotacaoExif(path: String, bitmap: Bitmap): Bitmap {
        val graus = try {
            when (ExifInterface(path).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } catch (_: Exception) {
            // An unreadable EXIF block, or a flip or transpose orientation, is treated as no
            // rotation.
            0f
        }
        if (graus == 0f) return bitmap
        val matriz = Matrix().apply { postRotate(graus) }
        val girado = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matriz, true)
        if (girado !== bitmap) bitmap.recycle()
        return girado
    }
}
