/*
 * Runs a two-step account activation screen in Compose. The purchase step sends the trimmed
 * document and code to the view model and waits for an item count, and the data step collects the
 * name, email, password and two consents before asking the view model to create the account and
 * claim the purchase. The current step and every field value live in `remember` state in
 * `RegisterScreen` and are passed down to the two private step composables, along with change
 * callbacks. Busy flags and error text come from the view model's state flow. The policy info is
 * loaded once when the screen opens, and `senhaForte` and `podeCriarConta` decide whether the
 * create button is enabled.
 */
package com.brasato.app.ui.auth

import android.content.Intent
import android.net.Uri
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.brasato.app.data.model.PolicyInfo
import com.brasato.app.ui.theme.AlltimeColors
import kotlinx.coroutines.launch

/** Cadastro em 2 etapas: verificacao da compra (CPF/CNPJ + codigo) e criacao da conta. */
@Composable
fun RegisterScreen(vm: LoginViewModel, onCadastrou: () -> Unit, onVoltar: () -> Unit) {
    // Each emission of the view model state recomposes the screen. The purchase step reads
    // `validandoCompra` and `erroCompra`, while the data step reads `carregando` and `erro`.
    val estado by vm.state.collectAsState()
    val scope = rememberCoroutineScope()

    // The step starts at COMPRA and moves to DADOS only after a successful purchase check. Going
    // back to COMPRA does not clear any field, so the document, code and account data reappear as
    // they were typed.
    var passo by remember { mutableStateOf(PassoCadastro.COMPRA) }
    var documento by remember { mutableStateOf("") }
    var codigo by remember { mutableStateOf("") }
    // Stays 0 until a purchase check succeeds, then holds the total returned by `verificarCompra`
    // for the banner in the data step.
    var itensEncontrados by remember { mutableStateOf(0) }
    var nome by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }
    // Aceites da politica e do compartilhamento de dados de uso; ambos comecam desmarcados.
    var aceitouPolitica by remember { mutableStateOf(false) }
    // Stays null until the policy loads, and remains null if loading throws. In that case the
    // policy link is hidden and the fallback version is sent on signup.
    var politica by remember { mutableStateOf<PolicyInfo?>(null) }
    var aceitouAnalytics by remember { mutableStateOf(false) }

    // Keyed on Unit, so the fetch runs once when the screen enters composition, not on every
    // recomposition. `runCatching` turns any failure into null instead of crashing the screen.
    LaunchedEffect(Unit) {
        politica = runCatching { vm.politica() }.getOrNull()
    }

    // textPri para o texto digitado; accent no foco, no label focado e no cursor.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = AlltimeColors.textPri,
        unfocusedTextColor = AlltimeColors.textPri,
        focusedBorderColor = AlltimeColors.accent,
        unfocusedBorderColor = AlltimeColors.textSec,
        focusedLabelColor = AlltimeColors.accent,
        cursorColor = AlltimeColors.accent,
    )

    Surface(modifier = Modifier.fillMaxSize(), color = AlltimeColors.bg) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Ativar Conta", color = AlltimeColors.accent, style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(24.dp))

            // Only one step is composed at a time. Both steps emit their children straight into
            // this Column, so they share its padding and centring.
            when (passo) {
                PassoCadastro.COMPRA -> PassoCompra(
                    documento = documento,
                    onDocumentoChange = { documento = it },
                    codigo = codigo,
                    onCodigoChange = { codigo = it },
                    verificando = estado.validandoCompra,
                    erro = estado.erroCompra,
                    fieldColors = fieldColors,
                    onVerificar = {
                        scope.launch {
                            // A non-null total counts as success, and null leaves the user on the
                            // purchase step. The launch uses the composition's scope, so the call
                            // is cancelled if the screen leaves composition.
                            vm.verificarCompra(documento.trim(), codigo.trim())?.let { total ->
                                itensEncontrados = total
                                // The count is stored before the step switches, so the data step's
                                // banner shows the right number on its first composition.
                                passo = PassoCadastro.DADOS
                            }
                        }
                    },
                )
                PassoCadastro.DADOS -> PassoDados(
                    itensEncontrados = itensEncontrados,
                    nome = nome, onNomeChange = { nome = it },
                    email = email, onEmailChange = { email = it },
                    senha = senha, onSenhaChange = { senha = it },
                    entrando = estado.carregando, erro = estado.erro, fieldColors = fieldColors,
                    onVoltarParaCodigo = { passo = PassoCadastro.COMPRA },
                    aceitouPolitica = aceitouPolitica, onAceitePolitica = { aceitouPolitica = it },
                    urlPolitica = politica?.url,
                    aceitouAnalytics = aceitouAnalytics, onAceiteAnalytics = { aceitouAnalytics = it },
                    onCriarConta = {
                        scope.launch {
                            // The name is sent as typed, while email, document and code are
                            // trimmed. Document and code are sent again with the same trimming
                            // used when the purchase was checked. The policy version is null if it
                            // never loaded, so the fallback version is sent.
                            if (vm.cadastrarComClaim(nome, email.trim(), senha, documento.trim(), codigo.trim(),
                                aceitouPolitica, politica?.version ?: PolicyInfo.FALLBACK_VERSION, aceitouAnalytics)) onCadastrou()
                        }
                    },
                )
            }

            // Rendered below whichever step is active, so the user can leave for the login screen
            // from either step.
            TextButton(onClick = onVoltar) { Text("Voltar ao login", color = Color.White) }
        }
    }
}

/**
 * Stateless: it only shows the values it receives and reports edits through callbacks. The button
 * stays disabled while a check runs or while either field is blank, and a field holding only
 * spaces counts as blank.
 */
@Composable
private fun PassoCompra(
    documento: String, onDocumentoChange: (String) -> Unit,
    codigo: String, onCodigoChange: (String) -> Unit,
    verificando: Boolean, erro: String?,
    fieldColors: androidx.compose.material3.TextFieldColors,
    onVerificar: () -> Unit,
) {
    Text("Informe o CPF/CNPJ usado na compra e o código único que veio com o seu pedido.",
        color = AlltimeColors.textSec, style = MaterialTheme.typography.bodyMedium)
    Spacer(Modifier.height(20.dp))
    // The number keyboard is only a hint to the soft keyboard and does not filter what is typed.
    // Punctuation in the document is kept, and the value is only trimmed when it is submitted.
    OutlinedTextField(documento, onDocumentoChange, label = { Text("CPF ou CNPJ (só números)", color = AlltimeColors.textSec) },
        modifier = Modifier.fillMaxWidth(), singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), colors = fieldColors)
    Spacer(Modifier.height(12.dp))
    // Character capitalization only changes the soft keyboard's default. The code is stored
    // exactly as typed, in whatever case the user ends up with.
    OutlinedTextField(codigo, onCodigoChange, label = { Text("Código da compra (ex.: ENCCM-0000X)", color = AlltimeColors.textSec) },
        modifier = Modifier.fillMaxWidth(), singleLine = true,
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters), colors = fieldColors)
    // The error text and its spacer are added only when `erro` is non-null, so the layout does not
    // leave a gap when there is no error.
    if (erro != null) { Spacer(Modifier.height(12.dp)); Text(erro, color = AlltimeColors.danger, style = MaterialTheme.typography.bodySmall) }
    Spacer(Modifier.height(24.dp))
    Button(onClick = onVerificar, modifier = Modifier.fillMaxWidth(),
        enabled = !verificando && documento.isNotBlank() && codigo.isNotBlank(),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = AlltimeColors.accent, contentColor = AlltimeColors.bg)) {
        // The label switches to "Verificando…" while the check runs, and the button is disabled
        // during that time.
        Text(if (verificando) "Verificando…" else "Verificar Compra")
    }
}

/**
 * Stateless as well, and it recomputes `senhaForte` on each recomposition from the current
 * password. The results of the checkboxes and buttons flow back to `RegisterScreen` through the
 * callbacks.
 */
@Composable
private fun PassoDados(
    itensEncontrados: Int,
    nome: String, onNomeChange: (String) -> Unit,
    email: String, onEmailChange: (String) -> Unit,
    senha: String, onSenhaChange: (String) -> Unit,
    entrando: Boolean, erro: String?,
    fieldColors: androidx.compose.material3.TextFieldColors,
    onVoltarParaCodigo: () -> Unit,
    aceitouPolitica: Boolean, onAceitePolitica: (Boolean) -> Unit,
    urlPolitica: String?,
    aceitouAnalytics: Boolean, onAceiteAnalytics: (Boolean) -> Unit,
    onCriarConta: () -> Unit,
) {
    val senhaForte = senhaForte(senha)

    Row(modifier = Modifier.background(AlltimeColors.success.copy(alpha = 0.12f), RoundedCornerShape(10.dp)).padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // A count of 1 gives "1 ferramenta", while 0 or 3 give "0 ferramentas" or "3 ferramentas".
        val plural = if (itensEncontrados == 1) "1 ferramenta" else "$itensEncontrados ferramentas"
        Text("Compra encontrada — $plural!", color = AlltimeColors.success, fontWeight = FontWeight.SemiBold)
    }
    Spacer(Modifier.height(16.dp))
    Text("Agora crie sua conta para vincular essas ferramentas a ela.",
        color = AlltimeColors.textSec, style = MaterialTheme.typography.bodyMedium)
    Spacer(Modifier.height(20.dp))

    OutlinedTextField(nome, onNomeChange, label = { Text("Nome", color = AlltimeColors.textSec) },
        modifier = Modifier.fillMaxWidth(), singleLine = true, colors = fieldColors)
    Spacer(Modifier.height(12.dp))
    OutlinedTextField(email, onEmailChange, label = { Text("Email", color = AlltimeColors.textSec) },
        modifier = Modifier.fillMaxWidth(), singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), colors = fieldColors)
    Spacer(Modifier.height(12.dp))
    OutlinedTextField(senha, onSenhaChange, label = { Text("Senha", color = AlltimeColors.textSec) },
        modifier = Modifier.fillMaxWidth(), singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        colors = fieldColors)
    // The hint appears only after something is typed and the password fails `senhaForte`. For
    // example, "abc12345" shows it because it has no symbol, while "abc1234!" hides it.
    if (senha.isNotEmpty() && !senhaForte) {
        Text("A senha precisa ter ao menos 8 caracteres, com letras, números e um símbolo (ex.: !, @, #).",
            color = AlltimeColors.textSec, style = MaterialTheme.typography.bodySmall)
    }

    // Shows the view model's signup error, which is separate from the purchase step's
    // `erroCompra`.
    if (erro != null) { Spacer(Modifier.height(12.dp)); Text(erro, color = AlltimeColors.danger) }

    // Aceite da Politica de Privacidade, com link para a versao vigente quando disponivel.
    Spacer(Modifier.height(16.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(aceitouPolitica, onAceitePolitica,
            colors = CheckboxDefaults.colors(checkedColor = AlltimeColors.accent))
        Column {
            Text("Li e aceito a Política de Privacidade",
                color = AlltimeColors.textSec, style = MaterialTheme.typography.bodyMedium)
            // The link is composed only once the policy URL has loaded, and `LocalContext` is read
            // here because startActivity needs a Context.
            if (urlPolitica != null) {
                val context = LocalContext.current
                // Tapping opens the URL with an ACTION_VIEW intent, which hands it to whatever app
                // the system picks to view it.
                Text("Ler a política",
                    color = AlltimeColors.accent, style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.clickable { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlPolitica))) })
            }
        }
    }
    Spacer(Modifier.height(4.dp))
    // Aceite do compartilhamento de dados de uso.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Although this checkbox is presented separately from the policy consent, `podeCriarConta`
        // also requires it to be checked before the create button is enabled.
        Checkbox(aceitouAnalytics, onAceiteAnalytics, colors = CheckboxDefaults.colors(checkedColor = AlltimeColors.accent))
        Text("Aceito compartilhar dados de uso do app para análises e melhorias",
            color = AlltimeColors.textSec, style = MaterialTheme.typography.bodySmall)
    }

    Spacer(Modifier.height(20.dp))
    // Disabled while signup is running. Otherwise it is enabled only when the name and email are
    // non-blank, the password is strong, and both checkboxes are checked.
    Button(onClick = onCriarConta, modifier = Modifier.fillMaxWidth(),
        enabled = !entrando && podeCriarConta(nome, email, senhaForte, aceitouPolitica, aceitouAnalytics),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = AlltimeColors.accent, contentColor = AlltimeColors.bg)) {
        Text(if (entrando) "Criando…" else "Criar Conta")
    }
    // Returns to the purchase step and keeps the name, email, password and consents in state for
    // when the user comes back.
    TextButton(onClick = onVoltarParaCodigo) { Text("Voltar para o código da compra", color = Color.White) }
}

/** Senha forte: minimo 8 + letras + digitos + simbolo. */
fun senhaForte(senha: String): Boolean = senha.length >= 8 && senha.any { it.isLetter() } &&
    senha.any { it.isDigit() } && senha.any { !it.isLetterOrDigit() }

/**
 * True only when all five checks pass. For example, a name of "  " or an unchecked analytics box
 * yields false. The email is only required to be non-blank, and its format is not checked.
 */
fun podeCriarConta(
    nome: String,
    email: String,
    senhaValida: Boolean,
    aceitouPolitica: Boolean,
    aceitouAnalytics: Boolean,
): Boolean =
    nome.isNotBlank() && email.isNotBlank() && senhaValida && aceitouPolitica && aceitouAnalytics
