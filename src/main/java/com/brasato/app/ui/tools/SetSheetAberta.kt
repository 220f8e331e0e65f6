package com.brasato.app.ui.tools

import androidx.compose.runtime.MutableState

// Define qual sheet está aberta

internal fun MutableState<SheetAberta?>.setSheetAberta(v: SheetAberta?) { value = v }
