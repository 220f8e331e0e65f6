/*
 * Shows DetailInfoSections as a full-width lazy-list item, passing it only the tool's master
 * record rather than the whole UserTool.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.brasato.app.data.model.UserTool

internal class DetailInfoSectionsItem(private val tool: UserTool) {
    @Composable
    fun LazyItemScope.Content() {
        DetailInfoSections(
            tool = tool.master,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
