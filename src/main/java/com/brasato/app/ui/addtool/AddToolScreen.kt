/*
 * Implements a form for registering a tool, where brand and model are required and description,
 * serial, purchase date and price are optional; all fields are kept as strings in local Compose
 * state. Two photo inputs can fill the form: an identification photo and an invoice photo, each
 * taken by camera or picked from the gallery. Each photo is shrunk to JPEG bytes and sent to the
 * view model, and any non-null values it returns overwrite the fields. The view model's state
 * flags (salvando, processandoFoto) lock the photo buttons and the save button while work is under
 * way. On save the fields, the identification photo bytes and the label-plate flag go to vm.salvar
 * as one NovaFerramentaInput, and onSalvou runs only if that call reports success.
 */
package com.brasato.app.ui.addtool

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasato.app.data.model.MasterCandidate
import com.brasato.app.ui.camera.CameraCaptureController
import com.brasato.app.ui.camera.ImageDownscaler
import com.brasato.app.ui.camera.rememberCameraCapture
import com.brasato.app.ui.camera.rememberGalleryPicker
import com.brasato.app.ui.theme.AlltimeColors
import kotlinx.coroutines.launch

/**
 * onSalvou runs after a successful save. onCancelar is wired only to the close icon in the top
 * bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddToolScreen(vm: AddToolViewModel, onSalvou: () -> Unit, onCancelar: () -> Unit) {
    // Reading .value here means each emission of vm.state recomposes the screen, which updates the
    // spinners, the status text, the error and the enabled flags.
    val state = vm.state.collectAsState().value
    val scope = rememberCoroutineScope()
    var marca by remember { mutableStateOf("") }
    var modelo by remember { mutableStateOf("") }
    var descricao by remember { mutableStateOf("") }
    var serial by remember { mutableStateOf("") }
    var dataCompra by remember { mutableStateOf("") }
    var valorCompra by remember { mutableStateOf("") }

    // When the AI recognises no model it offers candidates; they stay listed until one is picked,
    // the list is dismissed, or a new identification photo arrives.
    var candidates by remember { mutableStateOf<List<MasterCandidate>>(emptyList()) }
    // Only the identification photo is kept for saving. The invoice photo is used just to read
    // values and is never stored.
    var identificationPhotoBytes by remember { mutableStateOf<ByteArray?>(null) }
    var identificationSerialIsLabelPlate by remember { mutableStateOf(false) }

    // The camera and the gallery picker both use this handler with a JPEG file path, so both
    // routes behave the same.
    fun aplicarFotoIdentificacao(caminhoJpeg: String) {
        // If the file can't be turned into bytes the handler returns at once, and the earlier
        // photo, flag and candidates stay as they were.
        val bytes = ImageDownscaler.jpegFromFile(caminhoJpeg, maxSide = 1280, quality = 65) ?: return
        // The bytes are stored before the AI call, so the photo is still sent on save even if
        // identification then fails or says the picture is not a tool.
        identificationPhotoBytes = bytes
        identificationSerialIsLabelPlate = false
        candidates = emptyList()
        // Fields change only for values the result actually provides. For example, a result with
        // brand but a null model replaces marca and keeps whatever the user typed in modelo.
        scope.launch {
            val result = vm.identificarPorFoto(bytes) ?: return@launch
            if (!result.isTool) return@launch
            result.brand?.let { marca = it }
            result.model?.let { modelo = it }
            result.serial?.let {
                serial = it
                // Marked true only when this photo supplied the serial. A new identification photo,
                // an invoice serial or typing resets it to false.
                identificationSerialIsLabelPlate = true
            }
            // Sem modelo reconhecido, oferece os candidatos para o usuário escolher
            if (result.model == null && !result.candidates.isNullOrEmpty()) {
                candidates = result.candidates
            }
        }
    }

    // The invoice photo gets a larger maxSide and quality (1600/75) than the identification photo
    // (1280/65).
    fun aplicarFotoNotaFiscal(caminhoJpeg: String) {
        val bytes = ImageDownscaler.jpegFromFile(caminhoJpeg, maxSide = 1600, quality = 75) ?: return
        scope.launch {
            val result = vm.lerNotaFiscal(bytes) ?: return@launch
            if (!result.isInvoice) return@launch
            result.brand?.let { marca = it }
            result.model?.let { modelo = it }
            // An invoice serial replaces any serial taken from the label plate, so the flag goes
            // back to false.
            result.serial?.let { serial = it; identificationSerialIsLabelPlate = false }
            // The price comes back with a dot and is shown with a comma, so "149.90" becomes
            // "149,90".
            result.price?.let { valorCompra = it.replace(".", ",") }
            result.purchaseDate?.let { dataCompra = it }
        }
    }

    // Each kind of photo gets its own camera launcher and gallery picker, so a result always
    // reaches the handler for the button that started it.
    val tirarFotoDeIdentificacao = rememberCameraCapture(onFotoCapturada = ::aplicarFotoIdentificacao)
    val tirarFotoDeNotaFiscal = rememberCameraCapture(onFotoCapturada = ::aplicarFotoNotaFiscal)
    val escolherDaGaleriaIdentificacao = rememberGalleryPicker(onFotoEscolhida = ::aplicarFotoIdentificacao)
    val escolherDaGaleriaNota = rememberGalleryPicker(onFotoEscolhida = ::aplicarFotoNotaFiscal)

    // Blank counts as empty, so a brand of only spaces keeps the button disabled. Saving is also
    // blocked while a save or a photo analysis is running.
    val podeSalvar = marca.isNotBlank() && modelo.isNotBlank() && !state.salvando && !state.processandoFoto

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Nova ferramenta", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onCancelar) {
                        Icon(Icons.Filled.Close, contentDescription = "Cancelar", tint = AlltimeColors.textPri)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AlltimeColors.bg),
            )
        },
        containerColor = AlltimeColors.bg,
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Entrada inteligente", color = AlltimeColors.textPri, fontSize = 15.sp, fontWeight = FontWeight.Bold)

            // Both photo entries are disabled while either one is processing or a save is running,
            // so only one AI request from this screen is in flight at a time.
            EntradaFotoBotao(
                texto = "Identificar por Foto (IA)",
                icone = Icons.Filled.CameraAlt,
                habilitado = !state.salvando && !state.processandoFoto,
                controlador = tirarFotoDeIdentificacao,
                aoEscolherDaGaleria = escolherDaGaleriaIdentificacao,
            )
            EntradaFotoBotao(
                texto = "Ler nota fiscal (IA)",
                icone = Icons.Filled.DocumentScanner,
                habilitado = !state.salvando && !state.processandoFoto,
                controlador = tirarFotoDeNotaFiscal,
                aoEscolherDaGaleria = escolherDaGaleriaNota,
            )

            // The row stays visible after processing ends while aiStatus is non-empty. The spinner
            // shows only during processing, and the text switches from secondary to primary colour
            // when processing finishes.
            if (state.processandoFoto || state.aiStatus.isNotEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (state.processandoFoto) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = AlltimeColors.accent, strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                    }
                    Text(
                        state.aiStatus,
                        color = if (state.processandoFoto) AlltimeColors.textSec else AlltimeColors.textPri,
                        fontSize = 12.sp,
                    )
                }
            }

            if (candidates.isNotEmpty()) {
                Text("É uma destas?", color = AlltimeColors.textPri, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // Tapping a candidate fills only brand and model and closes the list. The serial
                // and the other fields are left untouched.
                candidates.forEach { candidate ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AlltimeColors.card, RoundedCornerShape(10.dp))
                            .clickable { marca = candidate.brand; modelo = candidate.model; candidates = emptyList() }
                            .padding(12.dp),
                    ) {
                        Text("${candidate.brand} ${candidate.model}", color = AlltimeColors.textPri, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        candidate.productName?.let { Text(it, color = AlltimeColors.textSec, fontSize = 12.sp, maxLines = 1) }
                    }
                }
                // Dismissing the list changes no fields.
                TextButton(onClick = { candidates = emptyList() }) { Text("Não, vou preencher manualmente", color = AlltimeColors.textSec) }
            }

            HorizontalDivider(color = AlltimeColors.card)
            Text(
                "Ferramentas que você já tem, compradas fora da loja Alltime. Marca e modelo são obrigatórios.",
                color = AlltimeColors.textSec, fontSize = 13.sp,
            )

            val campoColors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = AlltimeColors.textPri, unfocusedTextColor = AlltimeColors.textPri,
                cursorColor = AlltimeColors.accent, focusedBorderColor = AlltimeColors.accent, unfocusedBorderColor = AlltimeColors.textSec,
                focusedLabelColor = AlltimeColors.accent,
            )

            OutlinedTextField(
                value = marca, onValueChange = { marca = it },
                label = { Text("Marca *") }, modifier = Modifier.fillMaxWidth(), singleLine = true, colors = campoColors,
            )
            OutlinedTextField(
                value = modelo, onValueChange = { modelo = it },
                label = { Text("Modelo *") }, modifier = Modifier.fillMaxWidth(), singleLine = true, colors = campoColors,
            )
            OutlinedTextField(
                value = descricao, onValueChange = { descricao = it },
                label = { Text("Descrição") }, modifier = Modifier.fillMaxWidth(), singleLine = true, colors = campoColors,
            )
            OutlinedTextField(
                value = serial, onValueChange = { serial = it; identificationSerialIsLabelPlate = false },
                label = { Text("Serial") },
                modifier = Modifier.fillMaxWidth(), singleLine = true, colors = campoColors,
            )
            // The date is passed to salvar exactly as typed; this screen does not check it against
            // the format shown in the label.
            OutlinedTextField(
                value = dataCompra, onValueChange = { dataCompra = it },
                label = { Text("Data da compra (YYYY-MM-DD)") }, modifier = Modifier.fillMaxWidth(), singleLine = true, colors = campoColors,
            )
            // The Decimal keyboard only shapes input. The value still goes to salvar as a raw
            // string, with a comma when the invoice reader filled it in.
            OutlinedTextField(
                value = valorCompra, onValueChange = { valorCompra = it },
                label = { Text("Valor pago (R$)") }, modifier = Modifier.fillMaxWidth(), singleLine = true, colors = campoColors,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )

            // Any error message from the view model appears just above the save button.
            state.erro?.let { Text(it, color = AlltimeColors.danger, fontSize = 13.sp) }

            Spacer(Modifier.height(8.dp))
            Button(
                onClick = {
                    scope.launch {
                        // The field values are read when the button is tapped. An edit made while
                        // the save suspends does not change the input already sent.
                        val sucesso = vm.salvar(
                            NovaFerramentaInput(
                                brand = marca, model = modelo, description = descricao,
                                serialNumber = serial, purchaseDate = dataCompra,
                                purchaseValue = valorCompra,
                                fotoIdentificacao = identificationPhotoBytes,
                                serialIsLabelPlate = identificationSerialIsLabelPlate,
                            )
                        )
                        // If salvar returns false the screen stays open, so the user can see
                        // state.erro and try again.
                        if (sucesso) onSalvou()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = podeSalvar,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AlltimeColors.accent, contentColor = AlltimeColors.bg),
            ) {
                // The button is disabled while saving, but it still shows progress: the view
                // model's aiStatus, or a fixed fallback text when that is empty.
                if (state.salvando) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = AlltimeColors.bg, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(state.aiStatus.ifEmpty { "Enviando fotos..." })
                } else {
                    Text("Salvar ferramenta", fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * One photo entry: a camera button plus a gallery icon, with at most one hint line below them.
 */
@Composable
private fun EntradaFotoBotao(
    texto: String,
    icone: ImageVector,
    habilitado: Boolean,
    controlador: CameraCaptureController,
    aoEscolherDaGaleria: () -> Unit,
) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The camera needs both the caller's permission to act and a device camera. The
            // gallery icon below depends only on habilitado.
            TextButton(onClick = controlador.abrirCamera, enabled = habilitado && controlador.cameraDisponivel) {
                Icon(icone, contentDescription = null, modifier = Modifier.size(18.dp), tint = AlltimeColors.accent)
                Spacer(Modifier.width(6.dp))
                Text(texto, color = AlltimeColors.accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
            // The weighted spacer takes the free width, which pushes the gallery icon to the right
            // edge of the row.
            Spacer(Modifier.weight(1f))
            IconButton(onClick = aoEscolherDaGaleria, enabled = habilitado) {
                Icon(Icons.Filled.PhotoLibrary, contentDescription = "Escolher da galeria", tint = AlltimeColors.accent)
            }
        }
        // A missing camera is checked first, so the permission-denied warning appears only on
        // devices that have a camera.
        if (!controlador.cameraDisponivel) {
            Text(
                """Este aparelho não tem câmera — use "escolher da galeria" ou preencha manualmente.""",
                color = AlltimeColors.textSec, fontSize = 11.sp,
            )
        } else if (controlador.permissaoNegada) {
            Text(
                "Sem a câmera não dá pra identificar por foto nem ler a nota automaticamente — você pode preencher os campos abaixo à mão, ou escolher uma foto da galeria.",
                color = AlltimeColors.warning, fontSize = 11.sp,
            )
        }
    }
}
