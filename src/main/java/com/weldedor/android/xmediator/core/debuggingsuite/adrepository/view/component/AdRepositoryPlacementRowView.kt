/*
 * Fills a compact placement row from a PlacementInfo in one bind call, showing the id, an optional
 * name, eager or lazy mode and the single-load and fill-on-close flags. The priority, status and
 * elapsed views depend on the optional state. Each priority and status value is mapped to a
 * ChipContent of label and style, which applyChipStyle then applies to the text view.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.PlacementInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.AdRepositoryChipStyle
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.applyChipStyle
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.formatUptime
import com.weldedor.android.xmediator.core.internal.PlacementStatus
import com.weldedor.android.xmediator.core.internal.Priority

/**
 * Compact placement row: id, name, mode, flags, priority and status chips.
 */
internal class AdRepositoryPlacementRowView(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.com_weldedor_layout_ad_repository_placement_row, this)
    }

    /**
     * These getters look up their views on every access, so they work only after the init block
     * has inflated the layout.
     */
    private val idText: TextView get() = findViewById(R.id.placementStateIdText)
    private val nameText: TextView get() = findViewById(R.id.placementStateNameText)
    private val modeText: TextView get() = findViewById(R.id.placementModeText)
    private val singleLoadText: TextView get() = findViewById(R.id.placementSingleLoadText)
    private val fillOnCloseText: TextView get() = findViewById(R.id.placementFillOnCloseText)
    private val priorityText: TextView get() = findViewById(R.id.placementPriorityText)
    private val statusText: TextView get() = findViewById(R.id.placementStatusText)
    private val elapsedText: TextView get() = findViewById(R.id.placementElapsedText)

    fun bind(info: PlacementInfo) {
        idText.text = info.id

        nameText.text = info.name
        // The name is hidden when it is null, empty or only whitespace.
        nameText.visibility = if (info.name.isNullOrBlank()) GONE else VISIBLE

        modeText.text = if (info.isEager) "eager" else "lazy"
        // Only visibility is toggled for the two flags; their text is not set here.
        singleLoadText.visibility = if (info.single) VISIBLE else GONE
        fillOnCloseText.visibility = if (info.fillOnClose) VISIBLE else GONE

        val state = info.state
        // When state is null, these three views are hidden and the block below is skipped, so they
        // keep any text from an earlier bind while hidden.
        priorityText.visibility = if (state != null) VISIBLE else GONE
        statusText.visibility = if (state != null) VISIBLE else GONE
        // Elapsed needs a state whose status is not LAZY. For example, LOADING shows it, while
        // LAZY shows the "Lazy" chip with no elapsed time.
        elapsedText.visibility = if (state != null && state.status != PlacementStatus.LAZY) VISIBLE else GONE

        if (state != null) {
            // The when covers every Priority value, so each one yields a label and a colour style.
            val priorityChip = when (state.priority) {
                Priority.NORMAL -> ChipContent("normal", AdRepositoryChipStyle.GREEN)
                Priority.HIGH -> ChipContent("high", AdRepositoryChipStyle.BLUE)
                Priority.NO_FILL -> ChipContent("no fill", AdRepositoryChipStyle.YELLOW)
                Priority.FAILED -> ChipContent("failed", AdRepositoryChipStyle.RED)
                Priority.NONE -> ChipContent("none", AdRepositoryChipStyle.NEUTRAL)
            }
            priorityText.text = priorityChip.text
            priorityText.applyChipStyle(priorityChip.style)

            val statusChip = when (state.status) {
                PlacementStatus.LAZY -> ChipContent("Lazy", AdRepositoryChipStyle.NEUTRAL)
                PlacementStatus.IDLE -> ChipContent("Idle", AdRepositoryChipStyle.GREEN)
                PlacementStatus.LOADING -> ChipContent("Loading", AdRepositoryChipStyle.BLUE)
                PlacementStatus.WAITING -> ChipContent("Waiting", AdRepositoryChipStyle.YELLOW)
            }
            statusText.text = statusChip.text
            statusText.applyChipStyle(statusChip.style)

            elapsedText.text = formatUptime(state.uptime)
        }
    }

    /**
     * Pairs a chip label with the style applied alongside it.
     */
    private data class ChipContent(val text: String, val style: AdRepositoryChipStyle)
}
