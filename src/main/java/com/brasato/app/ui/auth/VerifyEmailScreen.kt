/*
 * Renders the email confirmation step: a six-digit code field, a confirm button, a resend button
 * with a cooldown, and a way back to login. The flags erro, mensagemReenvio, verificando and
 * reenviando come from vm.state, while the typed code and the cooldown counter live only in this
 * composable's remembered state. Confirm and resend call suspend methods on the view model from a
 * coroutine scope tied to the composition. The Boolean? result of confirmar picks which navigation
 * callback runs, and a non-null Int? from reenviar starts the cooldown, which a LaunchedEffect
 * keyed on the counter itself then ticks down.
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
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.brasato.app.ui.theme.AlltimeColors

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Tela de confirmação de e-mail por código de 6 dígitos.
 *
 * Campo único numérico, contagem regressiva para o reenvio do código e botão
 * "Voltar ao login" no fim.
 */
@Composable
fun VerifyEmailScreen(
    vm: VerifyEmailViewModel,
    onVerificouEEntrou: () -> Unit,
    onVerificouSemLogin: () -> Unit,
    onVoltarLogin: () -> Unit
) {
    // Collecting the view model's state flow recomposes the screen whenever erro, mensagemReenvio,
    // verificando or reenviando change.
    val estado by vm.state.collectAsState()
    // Coroutines launched by the buttons run in this scope, which is cancelled when the screen
    // leaves composition.
    val escopo = rememberCoroutineScope()
    // Holds only digits, at most six, because onValueChange filters every edit before storing it.
    var codigo by remember { mutableStateOf("") }
    // Starts at 0, so resend is enabled on first display; it is set only from a non-null
    // reenviar() result and lowered only by the effect below.
    var segundosParaReenviar by remember { mutableStateOf(0) }

    // Conta regressiva do botão de reenvio; roda de novo a cada mudança de
    // segundosParaReenviar.
    LaunchedEffect(segundosParaReenviar) {
        // Each decrement changes the effect's key, which cancels this run and launches a new one,
        // so a value of 30 reaches 0 after about 30 one-second steps; at 0 the effect does nothing
        // and the loop stops.
        if (segundosParaReenviar > 0) {
            delay(1000)
            segundosParaReenviar -= 1
        }
    }

    Surface(Modifier.fillMaxSize(), color = AlltimeColors.bg) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "Confirme seu e-mail",
                style = MaterialTheme.typography.headlineMedium,
                color = AlltimeColors.accent
            )
            Spacer(Modifier.height(12.dp))
            // The address comes from vm.pending; the 15-minute validity is fixed text here, not
            // read from any value.
            Text(
                "Enviamos um código de 6 dígitos para ${vm.pending.email}. Ele vale por 15 minutos.",
                style = MaterialTheme.typography.bodyMedium,
                color = AlltimeColors.textSec,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(24.dp))

            // Non-digits are stripped and the rest cut to six, so pasting "12-34 5678" leaves
            // "123456".
            OutlinedTextField(
                value = codigo,
                onValueChange = { v -> codigo = v.filter { it.isDigit() }.take(6) },
                label = { Text("Código") },
                singleLine = true,
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = AlltimeColors.textPri,
                    unfocusedTextColor = AlltimeColors.textPri,
                    focusedBorderColor = AlltimeColors.accent,
                    unfocusedBorderColor = AlltimeColors.textSec,
                    focusedLabelColor = AlltimeColors.accent,
                    cursorColor = AlltimeColors.accent
                )
            )
            // Error and resend message are drawn only when non-null, each with its own spacer, so
            // no empty gap remains when they are absent.
            estado.erro?.let {
                Spacer(Modifier.height(12.dp))
                Text(it, color = AlltimeColors.danger, textAlign = TextAlign.Center)
            }
            estado.mensagemReenvio?.let {
                Spacer(Modifier.height(12.dp))
                Text(it, color = AlltimeColors.success, textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(24.dp))

            // Enabled only with exactly six digits and no verification in flight, which keeps a
            // second confirmar call from starting while one is running.
            Button(
                onClick = {
                    escopo.launch {
                        // true leads to the signed-in route, false to the
                        // verified-but-not-signed-in route, and null keeps the user on this
                        // screen.
                        when (vm.confirmar(codigo)) {
                            true -> onVerificouEEntrou()
                            false -> onVerificouSemLogin()
                            null -> {}
                        }
                    }
                },
                enabled = !estado.verificando && codigo.length == 6,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = AlltimeColors.accent,
                    contentColor = AlltimeColors.bg
                ),
                shape = RoundedCornerShape(14.dp)
            ) {
                Text(if (estado.verificando) "Confirmando…" else "Confirmar")
            }

            // Disabled while a resend is running or while the cooldown is above zero.
            TextButton(
                onClick = {
                    escopo.launch {
                        // A null result leaves the counter unchanged; a number such as 60 restarts
                        // the countdown effect.
                        vm.reenviar()?.let { segundosParaReenviar = it }
                    }
                },
                enabled = !estado.reenviando && segundosParaReenviar <= 0
            ) {
                // The countdown branch is checked first, so the remaining seconds show even if
                // reenviando is also true.
                val label = when {
                    segundosParaReenviar > 0 -> "Reenviar código (${segundosParaReenviar}s)"
                    estado.reenviando -> "Reenviando…"
                    else -> "Reenviar código"
                }
                Text(
                    label,
                    color = if (segundosParaReenviar > 0)
                        AlltimeColors.textSec.copy(alpha = 0.6f) else AlltimeColors.accent
                )
            }

            // Calls onVoltarLogin directly, with no view model call.
            TextButton(onClick = onVoltarLogin) {
                Text(
                    "Voltar ao login",
                    color = AlltimeColors.textSec
                )
            }
        }
    }
}
