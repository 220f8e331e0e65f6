/*
 * Hosts the signed-in part of the app as one Compose navigation graph: a bottom bar switching
 * between the Ferramentas and Ajustes tabs, a floating add button shown only on the tools tab, and
 * one destination per screen. Each destination builds its own view model from the shared api,
 * token store and caches passed in by the caller. The current route, read from the nav
 * controller's back stack, drives both which tab is highlighted and whether the add button
 * appears. Detail and chat screens take a tool id from the route and seed their state from the
 * tools cache when that tool is present.
 */
package com.brasato.app.ui.nav

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.brasato.app.data.api.AlltimeApi
import com.brasato.app.data.store.OfflineCache
import com.brasato.app.data.store.TokenStore
import com.brasato.app.data.store.ToolsCache
import com.brasato.app.ui.addtool.AddToolScreen
import com.brasato.app.ui.addtool.AddToolViewModel
import com.brasato.app.ui.address.ConfirmAddressScreen
import com.brasato.app.ui.address.ConfirmAddressViewModel
import com.brasato.app.ui.chat.ToolChatScreen
import com.brasato.app.ui.chat.ToolChatViewModel
import com.brasato.app.ui.chat.WarrantyChatScreen
import com.brasato.app.ui.chat.WarrantyChatViewModel
import com.brasato.app.ui.detail.DetailScreen
import com.brasato.app.ui.detail.DetailViewModel
import com.brasato.app.ui.settings.ClaimViewModel
import com.brasato.app.ui.settings.SettingsScreen
import com.brasato.app.ui.settings.SettingsViewModel
import com.brasato.app.ui.theme.AlltimeColors
import com.brasato.app.ui.tools.ToolsScreen
import com.brasato.app.ui.tools.ToolsViewModel

/** Container do app logado: bottom nav (Ferramentas / Ajustes), FAB Adicionar, rotas. */
@Composable
fun MainScaffold(
    api: AlltimeApi,
    tokens: TokenStore,
    cache: ToolsCache,
    offlineCache: OfflineCache,
    onLoggedOut: () -> Unit,
    abrirConfirmarEnderecoAoIniciar: Boolean = false,
    onConfirmarEnderecoAoIniciarConsumido: () -> Unit = {},
) {
    val nav = rememberNavController()
    val entry by nav.currentBackStackEntryAsState()
    // The first entry of the hierarchy is the destination itself, so this is the leaf route; it is
    // null until the first back stack entry exists, which leaves no tab selected.
    val route = entry?.destination?.hierarchy?.firstOrNull()?.route

    // Navega pra ConfirmarEndereco assim que o NavHost está pronto. LaunchedEffect
    // só roda depois da composição, garantindo que o graph já tá montado.
    LaunchedEffect(abrirConfirmarEnderecoAoIniciar) {
        if (abrirConfirmarEnderecoAoIniciar) {
            nav.navigate(Routes.CONFIRMAR_ENDERECO)
            // Tells the caller the request was handled so it can clear the flag; when the key
            // turns false the effect restarts but skips navigating.
            onConfirmarEnderecoAoIniciarConsumido()
        }
    }

    Scaffold(
        bottomBar = {
            NavigationBar(containerColor = AlltimeColors.card) {
                // Tab navigation pops back to the start destination while saving the popped
                // entries' state, and restores that tab's saved stack on return. For example,
                // Ferramentas → Detalhe, then tapping Ajustes saves the Detalhe entry, and tapping
                // Ferramentas later brings Detalhe back. launchSingleTop keeps repeated taps from
                // stacking copies.
                NavigationBarItem(
                    selected = route == Routes.FERRAMENTAS,
                    onClick = { nav.navigate(Routes.FERRAMENTAS) { popUpTo(nav.graph.startDestinationId) { saveState = true }; launchSingleTop = true; restoreState = true } },
                    icon = { Icon(Icons.Filled.Build, null) },
                    label = { Text("Ferramentas") },
                    colors = tabColors(),
                )
                NavigationBarItem(
                    selected = route == Routes.AJUSTES,
                    onClick = { nav.navigate(Routes.AJUSTES) { popUpTo(nav.graph.startDestinationId) { saveState = true }; launchSingleTop = true; restoreState = true } },
                    icon = { Icon(Icons.Filled.Settings, null) },
                    label = { Text("Ajustes") },
                    colors = tabColors(),
                )
            }
        },
        floatingActionButton = {
            if (route == Routes.FERRAMENTAS) {
                // Pushes Adicionar above the tools list; both its save and cancel callbacks pop
                // straight back here.
                FloatingActionButton(onClick = { nav.navigate(Routes.ADICIONAR) }, containerColor = AlltimeColors.accent, contentColor = Color.Black) {
                    Icon(Icons.Filled.Add, "Adicionar")
                }
            }
        },
        containerColor = AlltimeColors.bg,
    ) { inner ->
        NavHost(nav, startDestination = Routes.FERRAMENTAS, modifier = Modifier.padding(inner)) {
            composable(Routes.FERRAMENTAS) {
                // The view model lives only while this destination is composed, so a new one is
                // built each time the tools list comes back into view, for example after returning
                // from Detalhe.
                val vm = remember { ToolsViewModel(api, cache, offlineCache) }
                ToolsScreen(vm, onToolClick = { nav.navigate(Routes.detalhe(it)) })
            }
            composable(Routes.ADICIONAR) {
                val vm = remember { AddToolViewModel(api) }
                AddToolScreen(vm, onSalvou = { nav.popBackStack() }, onCancelar = { nav.popBackStack() })
            }
            // A missing id argument makes this destination draw nothing instead of failing.
            composable(Routes.DETALHE_PATTERN) { back ->
                val id = back.arguments?.getString(Routes.DETALHE_ARG) ?: return@composable
                // Loads the whole cached list and picks the matching tool, or null if it is not
                // cached. Keying on id recomputes it only when the route's id changes.
                val cached = remember(id) { cache.load().firstOrNull { it.id == id } }
                val cachedAt = remember(id) { cache.savedAt() }
                // The view model is seeded with the cached tool and the cache's save time, so it
                // has something to show before any network result.
                val vm = remember(id) { DetailViewModel(api, id, cached, offlineCache, cachedAt) }
                DetailScreen(
                    vm,
                    onVoltar = { nav.popBackStack() },
                    onAbrirChatIA = { nav.navigate(Routes.toolChat(id)) },
                    onAbrirGarantia = { nav.navigate(Routes.warrantyChat(id)) },
                )
            }
            composable(Routes.TOOL_CHAT_PATTERN) { back ->
                val id = back.arguments?.getString(Routes.DETALHE_ARG) ?: return@composable
                val tool = remember(id) { cache.load().firstOrNull { it.id == id } }
                val vm = remember(id) { ToolChatViewModel(api, id) }
                // Brand and model are null when the tool is not in the cache.
                ToolChatScreen(vm, marca = tool?.marca, modelo = tool?.modelo, onVoltar = { nav.popBackStack() })
            }
            composable(Routes.WARRANTY_CHAT_PATTERN) { back ->
                val id = back.arguments?.getString(Routes.DETALHE_ARG) ?: return@composable
                val tool = remember(id) { cache.load().firstOrNull { it.id == id } }
                // Unlike the tool chat, the warranty chat also gets the offline cache and the
                // whole cached tool.
                val vm = remember(id) { WarrantyChatViewModel(api, id, offlineCache) }
                WarrantyChatScreen(vm, tool = tool, onBack = { nav.popBackStack() })
            }
            composable(Routes.AJUSTES) {
                val vm = remember { SettingsViewModel(api, tokens, cache, offlineCache) }
                val claimVm = remember { ClaimViewModel(api) }
                SettingsScreen(
                    vm, claimVm,
                    onSaiu = onLoggedOut,
                    onAbrirConfirmarEndereco = { nav.navigate(Routes.CONFIRMAR_ENDERECO) },
                )
            }
            // Reached both from Settings and from the startup flag, so closing it pops back to
            // whichever screen lay beneath.
            composable(Routes.CONFIRMAR_ENDERECO) {
                val vm = remember { ConfirmAddressViewModel(api) }
                ConfirmAddressScreen(vm, onFechar = { nav.popBackStack() })
            }
        }
    }
}

/**
 * Both tabs share this palette; the selection indicator is the tab colour at 15% opacity.
 */
@Composable
private fun tabColors(): NavigationBarItemColors = NavigationBarItemDefaults.colors(
    selectedIconColor = AlltimeColors.tab,
    selectedTextColor = AlltimeColors.tab,
    indicatorColor = AlltimeColors.tab.copy(alpha = 0.15f),
    unselectedIconColor = AlltimeColors.textSec,
    unselectedTextColor = AlltimeColors.textSec,
)
