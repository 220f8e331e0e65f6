package com.brasato.app.ui.tools

// Callback vazio que ignora o texto recebido
private val IgnoreString: (String) -> Unit = {}
