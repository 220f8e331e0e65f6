package com.brasato.app.data.model

import kotlinx.serialization.Serializable

/**
 * Product information for a master tool; every field is optional.
 */
@Serializable
data class MasterTool(
    val category: String? = null,
    val productName: String? = null,
    val imageUrl: String? = null,
    val warrantyMonths: Int? = null,
    val warrantyRules: String? = null,
    val officialManualUrl: String? = null,
    val maintenanceTips: String? = null,
    val usageVideoUrl: String? = null,
    val specs: List<SpecItem>? = null,
    val calibrationInfo: String? = null,
    val firmwareInfo: String? = null,
    val companionAppUrl: String? = null,
    val companionAppName: String? = null
)
