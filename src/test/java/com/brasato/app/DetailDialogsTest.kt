package com.brasato.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.brasato.app.ui.detail.IdentityEditDialog
import com.brasato.app.ui.detail.PurchaseEditDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Validation and clean-up of the detail's edit dialogs. */
@RunWith(RobolectricTestRunner::class)
class DetailDialogsTest {
    @get:Rule val compose = createComposeRule()
    private var salvo: List<String>? = null

    private fun campo(rotulo: String, valor: String) =
        compose.onNode(hasSetTextAction() and hasText(rotulo, substring = true)).performTextReplacement(valor)

    @Test fun identidadeExigeMarcaEModelo() {
        compose.setContent {
            IdentityEditDialog("Makita", null, "Furadeira", false, {}) { m, mo, d -> salvo = listOf(m, mo, d) }
        }
        compose.onNodeWithText("Salvar").assertIsNotEnabled()
        campo("Modelo", "DHP484 ")
        compose.onNodeWithText("Salvar").assertIsEnabled()
        campo("Marca", "  ")
        compose.onNodeWithText("Salvar").assertIsNotEnabled()
        campo("Marca", "Makita"); campo("Descrição", "")
        compose.onNodeWithText("Salvar").performClick()
        assertEquals(listOf("Makita", "DHP484 ", ""), salvo)
    }

    @Test fun compraTrocaVirgulaPorPontoESemPrecoSemMoeda() {
        compose.setContent {
            PurchaseEditDialog("2025-01-05", "289.90", null, "Amazon", false, {}) { d, p, m, l -> salvo = listOf(d, p, m, l) }
        }
        compose.onNode(hasSetTextAction() and hasText("289,90")).assertExists()
        campo("Preço pago", " 1234,50 "); campo("Data", " 2025-02-01 ")
        compose.onNodeWithText("USD").performClick()
        compose.onNodeWithText("Salvar").performClick()
        assertEquals(listOf("2025-02-01", "1234.50", "USD", "Amazon"), salvo)
        campo("Preço pago", " "); campo("Loja", "")
        compose.onNodeWithText("Salvar").performClick()
        assertEquals(listOf("2025-02-01", "", "", ""), salvo)
    }
}
