/*
 * Lists ConfigInfo entries as cards, one per item, and identifies each entry by its type.
 * Expansion state for the card and its sub-sections is kept in sets keyed by LoaderName, not by
 * position, so it survives a new list being submitted or reordered. Header clicks flip a type's
 * membership in one set and rebind that card. Action clicks are forwarded with the bound item to
 * the optional callbacks set by the owner.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component.AdRepositorySectionCardView
import com.weldedor.android.xmediator.core.internal.LoaderName

internal class AdRepositoryInspectorAdapter : ListAdapter<ConfigInfo, AdRepositoryInspectorAdapter.SectionViewHolder>(DIFF_CALLBACK) {

    /**
     * Each set holds the types whose section is open. Insertion order is kept, but only membership
     * is read.
     */
    private val expandedTypes = linkedSetOf<LoaderName>()
    private val configurationExpandedTypes = linkedSetOf<LoaderName>()
    private val placementsExpandedTypes = linkedSetOf<LoaderName>()
    /**
     * This set is inverted: it records collapsed types, so a cache section is open by default
     * while the other sections start closed.
     */
    private val cacheCollapsedTypes = linkedSetOf<LoaderName>()
    private val metricsExpandedTypes = linkedSetOf<LoaderName>()

    /**
     * Any callback left null makes the matching button do nothing.
     */
    var onPopClick: ((ConfigInfo) -> Unit)? = null
    var onEditClick: ((ConfigInfo) -> Unit)? = null
    var onShowClick: ((ConfigInfo) -> Unit)? = null
    var onShareClick: ((ConfigInfo) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val view = AdRepositorySectionCardView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT,
            )
        }
        return SectionViewHolder(view)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val item = getItem(position)
        // Each lambda captures this bind's item, so a click reports the ConfigInfo the card was
        // last bound to.
        holder.view.bind(
            info = item,
            expanded = item.type in expandedTypes,
            configurationExpanded = item.type in configurationExpandedTypes,
            placementsExpanded = item.type in placementsExpandedTypes,
            cacheExpanded = item.type !in cacheCollapsedTypes,
            metricsExpanded = item.type in metricsExpandedTypes,
            onHeaderClick = { toggleType(item.type, expandedTypes, holder) },
            onConfigurationHeaderClick = { toggleType(item.type, configurationExpandedTypes, holder) },
            onPlacementsHeaderClick = { toggleType(item.type, placementsExpandedTypes, holder) },
            onCacheHeaderClick = { toggleType(item.type, cacheCollapsedTypes, holder) },
            onMetricsHeaderClick = { toggleType(item.type, metricsExpandedTypes, holder) },
            onPopClick = { onPopClick?.invoke(item) },
            onEditClick = { onEditClick?.invoke(item) },
            onShowClick = { onShowClick?.invoke(item) },
            onShareClick = { onShareClick?.invoke(item) },
        )
    }

    /**
     * add returns false when the type is already present, and the type is then removed, so each
     * call flips membership. For example, a type missing from cacheCollapsedTypes shows its cache
     * open; one tap adds it and collapses the cache, and a second tap removes it again.
     */
    private fun toggleType(type: LoaderName, set: LinkedHashSet<LoaderName>, holder: SectionViewHolder) {
        if (!set.add(type)) {
            set.remove(type)
        }
        // The holder's current position is read at click time because the captured bind position
        // may be stale. On NO_POSITION the set is still flipped but no rebind is requested.
        holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let(::notifyItemChanged)
    }

    internal class SectionViewHolder(
        internal val view: AdRepositorySectionCardView,
    ) : RecyclerView.ViewHolder(view)

    private companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ConfigInfo>() {
            override fun areItemsTheSame(oldItem: ConfigInfo, newItem: ConfigInfo): Boolean {
                // Two entries with the same type count as the same row, so DiffUtil moves or
                // updates the card rather than replacing it.
                return oldItem.type == newItem.type
            }

            override fun areContentsTheSame(oldItem: ConfigInfo, newItem: ConfigInfo): Boolean {
                // Relies on ConfigInfo's equals to decide whether a card for the same type must be
                // rebound.
                return oldItem == newItem
            }
        }
    }
}
