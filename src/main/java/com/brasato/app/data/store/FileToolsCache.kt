package com.brasato.app.data.store

import com.brasato.app.data.model.UserTool
import com.brasato.app.data.model.appJson

import java.io.File
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

import kotlinx.serialization.builtins.ListSerializer

// Guarda o DTO cru da API junto com o carimbo de quando foi salvo, num arquivo só.
// Reusa `appJson` para não inventar um serializer só pro cache.
class FileToolsCache(private val dir: File) : ToolsCache {

    private val arquivo: File get() = File(dir, "tools-cache.json")

    /**
     * Any read failure yields an empty list, like an empty saved list; savedAt still tells them
     * apart.
     */
    override fun load(): List<UserTool> = lerEnvelope()?.tools ?: emptyList()

    /**
     * Reads and decodes the file again on every call, separately from load.
     */
    override fun savedAt(): Long? = lerEnvelope()?.savedAt

    // Decodifica o envelope; se falhar, lê o arquivo como uma lista nua e usa o `mtime`
    // do arquivo como `savedAt`. Qualquer outra falha devolve null.
    private fun lerEnvelope(): ToolsEnvelope? {
        try {
            if (!arquivo.exists()) return null
            val raw = arquivo.readText()
            try {
                return appJson.decodeFromString(ToolsEnvelope.serializer(), raw)
            } catch (e: Throwable) {
                // A bare list gets the file's mtime as savedAt; if it isn't a list either, the
                // outer catch returns null.
                return ToolsEnvelope(arquivo.lastModified(), appJson.decodeFromString(ListSerializer(UserTool.serializer()), raw))
            }
        } catch (e: Throwable) {
            return null
        }
    }

    // Escrita atômica: grava num `.tmp` e só então RENOMEIA por cima — assim uma morte de
    // processo no meio não deixa o JSON pela metade.
    override fun save(tools: List<UserTool>) {
        try {
            dir.mkdirs()
            val envelope = ToolsEnvelope(savedAt = System.currentTimeMillis(), tools = tools)
            val tmp = File(dir, "tools-cache.json.tmp")
            tmp.writeText(appJson.encodeToString(ToolsEnvelope.serializer(), envelope))
            try {
                Files.move(
                    tmp.toPath(),
                    arquivo.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE,
                )
            } catch (e: AtomicMoveNotSupportedException) {
                Files.move(tmp.toPath(), arquivo.toPath(), StandardCopyOption.REPLACE_EXISTING)
            } finally {
                // Removes the temp file only if the move failed; after a successful move there is
                // nothing left to delete.
                tmp.delete()
            }
        } catch (e: Throwable) { /* cache é best-effort; falha de disco é ignorada. */ }
    }

    override fun clear() {
        try { arquivo.delete() } catch (e: Throwable) { /* idem. */ }
    }
}
