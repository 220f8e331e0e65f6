/*
 * Shows DetailWarranty for one UserTool as a full-width lazy-list item. The tool is fixed at
 * construction and passed through unchanged.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.brasato.app.data.model.UserTool

internal class DetailWarrantyItem(
    private val tool: UserTool
) {
    @Composable
    fun LazyItemScope.Content() {
        DetailWarranty(tool = tool, modifier = Modifier.fillMaxWidth())
    }
}
