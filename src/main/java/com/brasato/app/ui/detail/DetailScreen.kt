/*
 * Shows one tool's detail screen, driven by the state of DetailViewModel. On first composition it
 * starts the tool load and the valuation load. While no tool is present it shows a spinner, or an
 * error with a retry button. Once a tool is present it fills a LazyColumn through
 * DetailLazyListContent and overlays the invoice suggestion sheet and four edit dialogs, each
 * opened by a remembered boolean flag. Two camera captures downscale photos and pass them to the
 * view model on the screen's coroutine scope; abrirNota opens invoice bytes in an external viewer.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.brasato.app.ui.camera.ImageDownscaler
import com.brasato.app.ui.camera.rememberCameraCapture
import com.brasato.app.ui.theme.AlltimeColors
import java.io.File
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailScreen(
    vm: DetailViewModel,
    onVoltar: () -> Unit,
    onAbrirChatIA: () -> Unit = {},
    onAbrirGarantia: () -> Unit = {}
) {
    // The State object is kept as well as the delegated value because DetailLazyListContent
    // receives the State itself, so it can read the current value rather than this snapshot.
    val estadoAtual = vm.state.collectAsState()
    val estado by estadoAtual
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // These flags are remembered, not saved, so they survive recomposition but reset on
    // configuration change. The list content receives them to open dialogs, and each dismiss
    // lambda below clears its flag.
    val editandoSerial = remember { mutableStateOf(false) }
    val editandoIdentidade = remember { mutableStateOf(false) }
    val editandoCompra = remember { mutableStateOf(false) }
    val editandoCalibracao = remember { mutableStateOf(false) }

    // The Unit key runs this once per entry into composition. Launching each load separately on
    // scope lets carregar and carregarValor run side by side instead of one after the other.
    LaunchedEffect(Unit) {
        scope.launch { vm.carregar() }
        scope.launch { vm.carregarValor() }
    }

    // Local shorthand so the retry button reloads with this screen's scope and view model.
    fun recarregarTudo() = recarregarTudo(scope, vm)

    // The captured file is downscaled to a longest side of 1600 at JPEG quality 75. If the
    // downscaler returns null, nothing is sent and the user gets no feedback.
    val cameraPlaqueta = rememberCameraCapture { caminho ->
        val jpeg = ImageDownscaler.jpegFromFile(caminho, maxSide = 1600, quality = 75)
        if (jpeg != null) scope.launch { enviarFotoPlaquetaDaCamera(vm, jpeg) }
    }
    val cameraNota = rememberCameraCapture { caminho ->
        val jpeg = ImageDownscaler.jpegFromFile(caminho, maxSide = 1600, quality = 75)
        // SendNotaPhotoCoroutine is built and then invoked inside the launched coroutine.
        if (jpeg != null) scope.launch { SendNotaPhotoCoroutine(vm, jpeg)() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onVoltar) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AlltimeColors.bg)
            )
        },
        containerColor = AlltimeColors.bg
    ) { padding ->
        val tool = estado.tool
        // With no tool yet, carregando decides between the spinner and the error branch.
        // estado.erro falls back to a fixed message when it is null.
        if (tool == null) {
            Box(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                if (estado.carregando) {
                    CircularProgressIndicator(color = AlltimeColors.accent)
                } else {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = estado.erro ?: "Não foi possível carregar esta ferramenta.",
                            modifier = Modifier.padding(24.dp),
                            color = AlltimeColors.textSec
                        )
                        TextButton(onClick = { recarregarTudo() }) { Text("Tentar novamente") }
                    }
                }
            }
            // Ending the content lambda here keeps the list, sheet and dialogs from composing
            // while tool is null, because they all read its fields.
            return@Scaffold
        }

        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(AlltimeColors.bg),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // DetailLazyListContent returns a function, which is applied here to the LazyListScope
            // receiver.
            DetailLazyListContent(
                tool = tool,
                estado = estadoAtual,
                escopo = scope,
                vm = vm,
                editandoSerial = editandoSerial,
                editandoIdentidade = editandoIdentidade,
                onAbrirChatIA = onAbrirChatIA,
                onAbrirGarantia = onAbrirGarantia,
                context = context,
                editandoCompra = editandoCompra,
                cameraNota = cameraNota,
                cameraPlaqueta = cameraPlaqueta,
                editandoCalibracao = editandoCalibracao
            )(this)
        }

        // The sheet is composed only while suggestions exist. The currency comes from metaNota and
        // may be null.
        if (estado.sugestoesNota.isNotEmpty()) {
            InvoiceSuggestionSheet(
                itens = estado.sugestoesNota,
                moeda = estado.metaNota?.currency,
                adicionados = estado.sugestoesAdicionadas,
                onAdicionar = SuggestionSelectedHandler(scope, vm),
                onFechar = CloseSuggestionsHandler(vm)
            )
        }

        // ── Edição rápida ───────────────────────────────────────────────
        if (editandoSerial.value) {
            // Each dialog gets the current value and salvandoEdicao. The save handler also
            // receives the flag, so it can control when the dialog closes.
            SerialEditDialog(tool.serial, estado.salvandoEdicao, { editandoSerial.value = false }) { novo ->
                SaveSerialHandler(scope, vm, editandoSerial)(novo)
            }
        }
        if (editandoIdentidade.value) {
            IdentityEditDialog(tool.marca, tool.modelo, tool.descricao, estado.salvandoEdicao, { editandoIdentidade.value = false }) { n, m, d ->
                SaveIdentityHandler(scope, vm, editandoIdentidade)(n, m, d)
            }
        }
        if (editandoCompra.value) {
            // The store comes from the valuation, so it is null until carregarValor has filled
            // valuation.
            PurchaseEditDialog(tool.dataCompra, tool.precoUnit, tool.moeda, estado.valuation?.lojaCompra, estado.salvandoEdicao, { editandoCompra.value = false }) { data, preco, moeda, loja ->
                SalvarCompraAction(scope, vm, editandoCompra)(data, preco, moeda, loja)
            }
        }
        if (editandoCalibracao.value) {
            CalibrationEditDialog(tool.firmwareVersion, tool.ultimaCalibracao, tool.proximaCalibracao, estado.salvandoEdicao, { editandoCalibracao.value = false }) { fw, ultima, proxima ->
                CalibracaoSalvarAction(scope, vm, editandoCalibracao)(fw, ultima, proxima)
            }
        }
    }
}

/**
 * Writes the bytes to cacheDir/notas/nota-<nome>.xml, overwriting any earlier file with the same
 * nome. The URI authority must match a FileProvider declared as <packageName>.fileprovider, and
 * the read grant lets the chosen app open it. runCatching swallows every failure, such as a failed
 * write or no app handling text/xml, without any signal to the caller.
 */
fun abrirNota(context: android.content.Context, nome: String, bytes: ByteArray) {
    runCatching {
        val cacheDir = File(context.cacheDir, "notas").apply { mkdirs() }
        val arquivo = File(cacheDir, "nota-$nome.xml").apply { writeBytes(bytes) }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", arquivo)
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "text/xml")
            addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(android.content.Intent.createChooser(intent, "Abrir nota fiscal"))
    }
}
