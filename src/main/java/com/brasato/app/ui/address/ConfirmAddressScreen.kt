/*
 * Runs the fiscal-address confirmation flow from the view model's state: the screen collects
 * vm.state, starts loading once, and shows one of four stages: a spinner or error, a read-only
 * confirmation card, an editable form, or a completion message. Confirming or saving both go
 * through enviarComRetentativa, which launches on the composition's coroutine scope and can resend
 * once. The form keeps its own field state, keyed on the stage's base address. It asks the view
 * model to look up each CEP and merges the reply into the fields. The screen closes through
 * onFechar from the close icon, from the fecharSemAviso flag, or 1.5 s after completion.
 */
package com.brasato.app.ui.address

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.brasato.app.data.api.ViaCepResponse
import com.brasato.app.data.model.FiscalAddress
import com.brasato.app.ui.common.dialogFieldColors
import com.brasato.app.ui.theme.AlltimeColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Tela de confirmação do endereço fiscal: carrega o endereço atual e conduz
 * pelos estágios Carregando, Confirmar, Formulario e Concluido.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConfirmAddressScreen(vm: ConfirmAddressViewModel, onFechar: () -> Unit) {
    // collectAsState recomposes the whole screen on every emission, and every branch below reads
    // this one snapshot of state.
    val state by vm.state.collectAsState()
    // This scope is bound to the composition, so a send launched from it is cancelled if the
    // screen leaves composition, including during the pause before the retry.
    val scope = rememberCoroutineScope()

    // Keying on Unit runs carregar once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.carregar() }
    // The effect restarts whenever the flag changes, and the comparison with true means both null
    // and false leave the screen open.
    LaunchedEffect(state.fecharSemAviso) { if (state.fecharSemAviso == true) onFechar() }

    val titulo = when (state.estagio) {
        is ConfirmAddressStage.Confirmar -> "Este é seu endereço?"
        else -> "Confirme seu endereço"
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(titulo, color = AlltimeColors.textPri) },
                navigationIcon = {
                    IconButton(onClick = onFechar) {
                        Icon(Icons.Filled.Close, null, tint = AlltimeColors.textPri)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AlltimeColors.bg),
            )
        },
        containerColor = AlltimeColors.bg,
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize(), Alignment.TopStart) {
            // Binding the stage to a val lets the smart cast expose endereco, base and mensagem.
            // Any stage not listed here, including one with no branch of its own, draws nothing.
            when (val estagio = state.estagio) {
                is ConfirmAddressStage.Carregando ->
                    state.erro?.let { Text(it, Modifier.align(Alignment.Center).padding(24.dp), color = AlltimeColors.danger) }
                        ?: CircularProgressIndicator(Modifier.align(Alignment.Center), color = AlltimeColors.accent)

                is ConfirmAddressStage.Confirmar ->
                    PassoConfirmar(
                        endereco = estagio.endereco,
                        enviando = state.enviando,
                        erro = state.erro,
                        onEstaCorreto = { enviarComRetentativa(scope, vm, estagio.endereco) },
                        onCorrigir = { vm.irParaCorrecao(estagio.endereco) },
                    )

                is ConfirmAddressStage.Formulario ->
                    PassoFormulario(
                        base = estagio.base,
                        enderecoNovo = estagio.enderecoNovo,
                        enviando = state.enviando,
                        erro = state.erro,
                        buscandoCep = state.buscandoCep,
                        onBuscarCep = { vm.buscarCep(it) },
                        onSalvar = { enviarComRetentativa(scope, vm, it) },
                    )

                is ConfirmAddressStage.Concluido ->
                    PassoConcluido(estagio.mensagem, onFechar = onFechar)

                else -> {}
            }
        }
    }
}

/**
 * Envia o endereço; se o retorno for PROCESSANDO, aguarda ~2 s e reenvia
 * uma vez como retentativa.
 */
internal fun enviarComRetentativa(
    scope: CoroutineScope,
    vm: ConfirmAddressViewModel,
    endereco: FiscalAddress,
) {
    // The first send's result decides the follow-up: only PROCESSANDO triggers a second call, and
    // any other result ends the coroutine after one send.
    scope.launch {
        val resultado = vm.enviar(endereco)
        if (resultado == ResultadoEnvioEndereco.PROCESSANDO) {
            // delay suspends without blocking the main thread, so the UI keeps recomposing while
            // the retry waits.
            delay(2_000)
            // The retry passes true as the second argument and ignores its result, so at most two
            // sends happen per tap.
            vm.enviar(endereco, true)
        }
    }
}

@Composable
private fun PassoConfirmar(
    endereco: FiscalAddress,
    enviando: Boolean,
    erro: String?,
    onEstaCorreto: () -> Unit,
    onCorrigir: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(16.dp))
        Icon(Icons.Filled.Place, null, tint = AlltimeColors.accent, modifier = Modifier.size(40.dp))
        Spacer(Modifier.height(16.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AlltimeColors.card, RoundedCornerShape(16.dp))
                .padding(16.dp),
        ) {
            Text(
                text = endereco.formatado(),
                color = AlltimeColors.textPri,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // The error sits between the address card and the buttons, so it stays visible while the
        // user chooses to resend or correct.
        if (erro != null) {
            Spacer(Modifier.height(12.dp))
            Text(erro, color = AlltimeColors.danger, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(24.dp))
        // Both actions are disabled while enviando is true, so a second send or a switch to the
        // form cannot start from this step mid-request.
        Button(
            onClick = onEstaCorreto,
            enabled = !enviando,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = AlltimeColors.accent,
                contentColor = AlltimeColors.bg,
            ),
        ) {
            Text(if (enviando) "Enviando…" else "Está correto")
        }
        TextButton(onClick = onCorrigir, enabled = !enviando) {
            Text("Corrigir", fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
private fun PassoFormulario(
    base: FiscalAddress,
    enderecoNovo: Boolean,
    enviando: Boolean,
    erro: String?,
    buscandoCep: Boolean,
    onBuscarCep: suspend (String) -> ViaCepResponse?,
    onSalvar: (FiscalAddress) -> Unit,
) {
    // remember(base) resets all nine fields whenever the stage supplies a different base;
    // otherwise typed edits survive recomposition. A null field in base becomes an empty string.
    var cep by remember(base) { mutableStateOf(base.cep.orEmpty()) }
    var logradouro by remember(base) { mutableStateOf(base.logradouro.orEmpty()) }
    var numero by remember(base) { mutableStateOf(base.numero.orEmpty()) }
    var complemento by remember(base) { mutableStateOf(base.complemento.orEmpty()) }
    var bairro by remember(base) { mutableStateOf(base.bairro.orEmpty()) }
    var municipio by remember(base) { mutableStateOf(base.municipio.orEmpty()) }
    var municipioIbge by remember(base) { mutableStateOf(base.municipioIbge.orEmpty()) }
    var uf by remember(base) { mutableStateOf(base.uf.orEmpty()) }
    var pais by remember(base) { mutableStateOf(base.pais.orEmpty()) }

    // Autocompleta os campos a partir do CEP sempre que ele muda.
    LaunchedEffect(cep) {
        // Keyed on cep, this effect restarts on each change and cancels any lookup still running.
        // Typing "01310100" digit by digit therefore starts eight lookups, and only the last can
        // complete. It also runs once on entry with base.cep. A null reply leaves every field
        // untouched.
        val viaCep = onBuscarCep(cep) ?: return@LaunchedEffect
        // The current fields are rebuilt with blanks mapped to null, so mesclarComCep treats an
        // empty field as absent rather than as an empty value.
        val novo = mesclarComCep(FiscalAddress(
            cep = cep.ifBlank { null },
            logradouro = logradouro.ifBlank { null },
            numero = numero.ifBlank { null },
            complemento = complemento.ifBlank { null },
            bairro = bairro.ifBlank { null },
            municipio = municipio.ifBlank { null },
            municipioIbge = municipioIbge.ifBlank { null },
            uf = uf.ifBlank { null },
            pais = pais.ifBlank { null },
        ), viaCep)
        // Only these five fields take the merged values. CEP, número, complemento and país keep
        // whatever the user typed, and a null from the merge clears the field to an empty string.
        logradouro = novo.logradouro.orEmpty()
        bairro = novo.bairro.orEmpty()
        municipio = novo.municipio.orEmpty()
        municipioIbge = novo.municipioIbge.orEmpty()
        uf = novo.uf.orEmpty()
    }

    // candidato is rebuilt on every recomposition from the current fields with the same
    // blank-to-null mapping. It is both what enderecoValido checks and what the save button sends.
    val candidato = FiscalAddress(
        cep = cep.ifBlank { null },
        logradouro = logradouro.ifBlank { null },
        numero = numero.ifBlank { null },
        complemento = complemento.ifBlank { null },
        bairro = bairro.ifBlank { null },
        municipio = municipio.ifBlank { null },
        municipioIbge = municipioIbge.ifBlank { null },
        uf = uf.ifBlank { null },
        pais = pais.ifBlank { null },
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            if (enderecoNovo) "Ainda não encontramos um endereço fiscal salvo. Preencha os dados da sua nota fiscal."
            else "Ajuste os campos que estiverem errados.",
            color = AlltimeColors.textSec,
            style = MaterialTheme.typography.bodyMedium,
        )

        // The field's own state drives the lookup effect above, while the trailing spinner follows
        // buscandoCep from the view model, not the effect.
        OutlinedTextField(
            value = cep,
            onValueChange = { cep = it },
            label = { Text("CEP") },
            trailingIcon = if (buscandoCep) {
                { CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) }
            } else null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = dialogFieldColors(),
        )

        CampoEndereco("Logradouro", logradouro, { logradouro = it })
        Row(Modifier, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            CampoEndereco("Número", numero, { numero = it }, KeyboardType.Number, Modifier.weight(1f))
            CampoEndereco("Complemento (opcional)", complemento, { complemento = it }, modifier = Modifier.weight(1f))
        }
        CampoEndereco("Bairro", bairro, { bairro = it })
        CampoEndereco("Município", municipio, { municipio = it })
        Row(Modifier, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            OutlinedTextField(
                value = uf,
                onValueChange = { uf = it.uppercase().filter { c -> c.isLetter() }.take(2) },
                label = { Text("UF") },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                singleLine = true,
                modifier = Modifier.weight(1f),
                colors = dialogFieldColors(),
            )
            // The IBGE code is typed freely but is also overwritten by a successful CEP lookup
            // through the merge above.
            CampoEndereco("Código IBGE (opcional)", municipioIbge, {
                municipioIbge = it
            }, KeyboardType.Number, Modifier.weight(1f))
        }
        CampoEndereco("País", pais, { pais = it })

        if (erro != null) {
            Text(erro, color = AlltimeColors.danger)
        }

        Spacer(Modifier.height(12.dp))
        // The button is enabled only when no send is running and enderecoValido accepts the
        // current candidato, so it turns on and off as fields change.
        Button(
            onClick = { onSalvar(candidato) },
            enabled = !enviando && enderecoValido(candidato),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = AlltimeColors.accent,
                contentColor = AlltimeColors.bg,
            ),
        ) {
            Text(if (enviando) "Salvando…" else "Salvar endereço")
        }
    }
}

@Composable
private fun PassoConcluido(mensagem: String, onFechar: () -> Unit) {
    // Fecha sozinho após um instante.
    LaunchedEffect(Unit) {
        // Keyed on Unit, the 1_500 ms timer starts once when this step enters composition. It
        // calls onFechar even if the user already closed through the top bar.
        delay(1_500)
        onFechar()
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Filled.CheckCircle, null, tint = AlltimeColors.success, modifier = Modifier.size(50.dp))
        Spacer(Modifier.height(16.dp))
        Text(mensagem, color = AlltimeColors.textPri, textAlign = TextAlign.Center)
    }
}

@Composable
private fun CampoEndereco(
    label: String,
    valor: String,
    onValueChange: (String) -> Unit,
    teclado: KeyboardType = KeyboardType.Text,
    modifier: Modifier = Modifier,
) {
    // fillMaxWidth is appended to the caller's modifier. Inside a Row with weight(1f), it fills
    // only the weighted share, so two fields split the row evenly.
    OutlinedTextField(
        value = valor,
        onValueChange = onValueChange,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = teclado),
        singleLine = true,
        modifier = modifier.fillMaxWidth(),
        colors = dialogFieldColors(),
    )
}
