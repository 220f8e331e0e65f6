package com.brasato.app.ui.address

import com.brasato.app.data.api.ViaCepResponse

/**
 * Busca o CEP pelo view model de [ConfirmAddressScreen].
 */
internal class ConfirmAddressCepLookup(val vm: ConfirmAddressViewModel) : suspend (String) -> ViaCepResponse? {
    /**
     * This is a suspend function type, so it must be called from a coroutine.
     */
    override suspend fun invoke(cep: String): ViaCepResponse? {
        return this.vm.buscarCep(cep)
    }
}
