package com.brasato.app.ui.settings

import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.brasato.app.ui.theme.AlltimeColors

/** Barra de topo das telas da área logada, sem ação de voltar. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlltimeTopBar(title: String) {
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.Bold) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = AlltimeColors.bg),
    )
}

/** Botão dourado das ações da conta (texto preto por cima). */
@Composable
fun goldButtonColors(): ButtonColors =
    ButtonDefaults.buttonColors(containerColor = AlltimeColors.gold, contentColor = Color.Black)
