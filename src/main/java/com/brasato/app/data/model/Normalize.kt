package com.brasato.app.data.model

/** CPF/CNPJ as the server compares it: digits only, without dots, dashes or slashes. */
fun String.normalizeDocumento(): String = filter { it.isDigit() }

/** Purchase code as the server compares it: no spaces, upper case (ex.: "enccm-0000x" -> "ENCCM-0000X"). */
fun String.normalizeClaimCode(): String = filterNot { it.isWhitespace() }.uppercase()
