/*
 * Without a stored session, the app opens on the login screen.
 */
package com.brasato.app

import org.junit.Test

class AppStartTest : AppTest() {
    @Test fun semSessaoAbreNoLogin() {
        abrirApp()
        esperar("Não tem conta? Criar conta")
        esperar("E-mail")
        esperar("Senha")
    }
}
