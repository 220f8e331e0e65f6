package com.brasato.app.data.store

// Envelope genérico do cache: o valor + quando foi salvo (epoch millis).
data class CachedValue<T>(val valor: T, val salvoEm: Long)
