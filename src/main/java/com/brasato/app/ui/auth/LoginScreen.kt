/*
 * Shows the sign-in form: the typed e-mail and password live in local remembered state, while the
 * loading flag and the error text come from the view model's state flow. Pressing the button
 * launches vm.entrar in a coroutine and calls onEntrou only when it returns true; otherwise the
 * screen stays and shows whatever erro the view model set. The create-account link hands control
 * straight to onCriarConta.
 */
package com.brasato.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.brasato.app.ui.common.dialogFieldColors
import com.brasato.app.ui.theme.AlltimeColors
import kotlinx.coroutines.launch

/** Login com e-mail e senha; quem ainda não tem conta segue para o cadastro. */
@Composable
fun LoginScreen(vm: LoginViewModel, onEntrou: () -> Unit, onCriarConta: () -> Unit) {
    // Collecting the flow recomposes the screen whenever carregando or erro change, so the button
    // label, its enabled state and the error line follow the running login call.
    val estado by vm.state.collectAsState()
    // This scope is cancelled when the screen leaves composition, so an entrar call still running
    // then is cancelled and onEntrou is not reached.
    val scope = rememberCoroutineScope()
    // Held with remember, not rememberSaveable, so the typed text survives recomposition but is
    // lost on a configuration change such as rotation.
    var email by remember { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }

    // Same field colours as the dialogs: accent on focus, textPri for what is typed.
    val fieldColors = dialogFieldColors()

    Surface(modifier = Modifier.fillMaxSize(), color = AlltimeColors.bg) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Entrar", color = AlltimeColors.accent, style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(24.dp))
            // The e-mail keyboard type only changes the soft keyboard layout; the text is not
            // validated here beyond the button's non-blank check.
            OutlinedTextField(email, { email = it }, label = { Text("E-mail", color = AlltimeColors.textSec) },
                modifier = Modifier.fillMaxWidth(), singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), colors = fieldColors)
            Spacer(Modifier.height(12.dp))
            // The transformation only masks what is drawn; senha keeps the plain text, and that is
            // what entrar receives.
            OutlinedTextField(senha, { senha = it }, label = { Text("Senha", color = AlltimeColors.textSec) },
                modifier = Modifier.fillMaxWidth(), singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), colors = fieldColors)
            // The spacer and error line exist only while erro is non-null, so the form grows by
            // one line when an error appears.
            estado.erro?.let {
                Spacer(Modifier.height(12.dp))
                Text(it, color = AlltimeColors.danger, style = MaterialTheme.typography.bodySmall)
            }
            // The button below is enabled only when no login is running, the e-mail has a
            // non-blank character and the password is non-empty; a password of only spaces still
            // enables it, an e-mail of only spaces does not.
            Spacer(Modifier.height(24.dp))
            // A login that needs e-mail verification returns false and sets `pendente`, which
            // MainActivity turns into the verification screen.
            Button(
                onClick = { scope.launch { if (vm.entrar(email, senha)) onEntrou() } },
                modifier = Modifier.fillMaxWidth(),
                enabled = !estado.carregando && email.isNotBlank() && senha.isNotEmpty(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AlltimeColors.accent, contentColor = AlltimeColors.bg),
            ) {
                // While carregando the label reads "Entrando…", and the button is disabled at the
                // same time, so a second tap cannot start a second login.
                Text(if (estado.carregando) "Entrando…" else "Entrar")
            }
            Spacer(Modifier.height(8.dp))
            // Goes to sign-up through onCriarConta alone, without calling the view model or
            // passing on the typed e-mail.
            TextButton(onClick = onCriarConta) { Text("Não tem conta? Criar conta", color = Color.White) }
        }
    }
}
