package com.brasato.app

import org.junit.Test

/**
 * Start command (README): starts the stub and MainActivity pointed at it and prints the screen.
 * With -Dentrar=email:senha it signs in and prints the tools list too.
 */
class TryApp : AppTest() {
    @Test fun iniciar() {
        println("Servidor (stub): ${stub.baseUrl}")
        val conta = System.getProperty("entrar")
        if (conta == null) abrirApp().also { esperar("Entrar") }
        else entrar(conta.substringBefore(':'), conta.substringAfter(':')).also { esperar("Ferramentas") }
        println("--- Tela ---")
        textosDaTela().forEach(::println)
    }
}
