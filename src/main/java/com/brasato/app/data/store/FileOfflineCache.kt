package com.brasato.app.data.store

import com.brasato.app.data.model.appJson

import java.io.File
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

import kotlinx.serialization.KSerializer

// Um arquivo JSON por KEY em `dir`. A escrita usa `name + ".tmp"` (mesmo diretório) e um
// move ATÔMICO: uma morte no meio não deixa arquivo meio-escrito que o leitor tentaria
// decodificar. Tudo engolido: cache é best-effort, nunca derruba.
class FileOfflineCache(private val dir: File) : OfflineCache {

    override fun <T> load(key: String, serializer: KSerializer<T>): CachedValue<T>? =
        runCatching {
            val arquivo = arquivoPara(key)
            // runCatching is inline, so this return leaves load itself.
            if (!arquivo.exists()) return null
            val envelope = appJson.decodeFromString(Envelope.serializer(), arquivo.readText())
            CachedValue(appJson.decodeFromJsonElement(serializer, envelope.payload), envelope.savedAt)
        }.getOrNull()

    override fun <T> save(key: String, value: T, serializer: KSerializer<T>) {
        runCatching {
            dir.mkdirs()
            val envelope = Envelope(System.currentTimeMillis(), appJson.encodeToJsonElement(serializer, value))
            val destino = arquivoPara(key)
            val tmp = File(dir, destino.name + ".tmp")
            tmp.writeText(appJson.encodeToString(Envelope.serializer(), envelope))
            try {
                Files.move(
                    tmp.toPath(),
                    destino.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE,
                )
            } catch (e: AtomicMoveNotSupportedException) {
                // Here the replace is no longer guaranteed to be atomic.
                Files.move(tmp.toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING)
            } finally {
                // After a successful move this finds nothing; after a failed one it removes the
                // leftover temp file.
                tmp.delete()
            }
        }
    }

    override fun clear() {
        // Deletes every file in `dir` regardless of name, leftover `.tmp` files included.
        runCatching { dir.listFiles()?.forEach { it.delete() } }
    }

    private fun arquivoPara(key: String): File {
        // A sanitização barra qualquer caractere que vire um nome de arquivo ruim —
        // `:` segmenta o Windows, `/` e `..` escapam do diretório.
        val seguro = key.filter { it.isLetterOrDigit() || it == '-' }
        return File(dir, "offline-$seguro.json")
    }
}
