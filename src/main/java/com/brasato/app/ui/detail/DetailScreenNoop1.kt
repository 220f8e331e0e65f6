package com.brasato.app.ui.detail

/** Lambda que nao faz nada. */
private class DetailScreenNoop1 : () -> Unit {
    /**
     * Returns Unit with no side effect, for places that require an action.
     */
    override fun invoke() = Unit
}
