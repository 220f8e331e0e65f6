/*
 * Builds the app's single activity. It creates the token store and two file caches, registers a
 * Coil image loader whose HTTP client uses those tokens, and then chooses a screen from three
 * pieces of Compose state. A pending value from the login view model shows email verification
 * first, then the logged-in scaffold, then registration, and otherwise login. The image client and
 * the API client each get a callback that clears both caches, but only the API callback also
 * resets the session flag.
 */
package com.brasato.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import coil.Coil
import coil.ImageLoader
import com.brasato.app.data.api.ApiClient
import com.brasato.app.data.store.FileOfflineCache
import com.brasato.app.data.store.FileToolsCache
import com.brasato.app.data.store.PrefsTokenStore
import com.brasato.app.ui.auth.LoginScreen
import com.brasato.app.ui.auth.LoginViewModel
import com.brasato.app.ui.auth.RegisterScreen
import com.brasato.app.ui.auth.VerifyEmailScreen
import com.brasato.app.ui.auth.VerifyEmailViewModel
import com.brasato.app.ui.nav.MainScaffold
import com.brasato.app.ui.theme.AlltimeTheme
import java.io.File

/** Ponto de entrada. Escolhe login, cadastro ou a área segundo a sessão do aparelho. */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These instances are created outside composition, so the image loader, the remembered API
        // client and the scaffold all share the same token store and caches.
        val tokens = PrefsTokenStore(applicationContext)
        val cache = FileToolsCache(applicationContext.filesDir)
        val offline = FileOfflineCache(File(applicationContext.filesDir, "offline-cache"))

        // Imagens autenticadas (Coil) usam o cliente da API
        // e derrubam o cache junto com a sessão.
        Coil.setImageLoader(
            ImageLoader.Builder(applicationContext)
                .okHttpClient {
                    ApiClient.httpClient(
                        AppConfig.BASE_URL,
                        tokens,
                    ) {
                        cache.clear(); offline.clear()
                    }
                }
                .build()
        )

        setContent {
            // The app starts logged in only when a stored access token exists. After that, only
            // the lambdas in this file change the flag.
            var logado by remember { mutableStateOf(tokens.access() != null) }
            val api = remember {
                // The client is remembered, so its callback keeps this logado state. Invoking it
                // empties both caches and returns to the login branch.
                ApiClient.create(AppConfig.BASE_URL, tokens) {
                    cache.clear(); offline.clear(); logado = false
                }
            }

            AlltimeTheme {
                Surface {
                    // `true` enquanto a tela mostrada é a de CRIAR CONTA (não o login).
                    var criandoConta by remember { mutableStateOf(false) }
                    // ViewModel de autenticação compartilhado entre Login e Registro.
                    val authVm = remember { LoginViewModel(api, tokens) }
                    val authState by authVm.state.collectAsState()
                    // Abre a confirmação de endereço na primeira entrada após verificar o e-mail.
                    var abrirConfirmarEnderecoAoEntrar by remember { mutableStateOf(false) }

                    // Ao trocar de tela, descarta a mensagem de erro de um "modo" ao outro.
                    if (authState.pendente != null) {
                        // The null check above makes the !! hold. The key on remember builds a new
                        // verify view model whenever the pending value changes.
                        val pendente = authState.pendente!!
                        val verifyVm = remember(pendente) { VerifyEmailViewModel(api, tokens, pendente) }
                        VerifyEmailScreen(
                            verifyVm,
                            {
                                // This clears the error, leaves registration mode, asks the
                                // scaffold to open address confirmation and marks the session as
                                // logged in.
                                authVm.limparErro()
                                criandoConta = false
                                abrirConfirmarEnderecoAoEntrar = true
                                logado = true
                            },
                            {
                                // This callback and the next one do the same reset without logging
                                // in.
                                authVm.limparErro()
                                criandoConta = false
                            },
                            {
                                authVm.limparErro()
                                criandoConta = false
                            },
                        )
                    } else if (logado) {
                        // The flag is passed together with a callback that resets it, so the
                        // scaffold can consume it once. The logout lambda only sets logado to
                        // false and leaves the caches alone.
                        MainScaffold(
                            api,
                            tokens,
                            cache,
                            offline,
                            { logado = false },
                            abrirConfirmarEnderecoAoEntrar,
                            { abrirConfirmarEnderecoAoEntrar = false },
                        )
                    } else if (criandoConta) {
                        RegisterScreen(
                            authVm,
                            {},
                            {
                                authVm.limparErro()
                                criandoConta = false
                            },
                        )
                    } else {
                        LoginScreen(
                            authVm,
                            { logado = true },
                            {
                                authVm.limparErro()
                                criandoConta = true
                            },
                        )
                    }
                }
            }
        }
    }
}
