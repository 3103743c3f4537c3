/*
 * Shows one fixed section row in a RecyclerView. The row holds an AdRepositoryGeneralSectionView
 * bound to the latest AdRepositoryGeneralInfo. submitInfo swaps the held value and rebinds that
 * single row, and the view itself decides what a null value looks like.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.AdRepositoryGeneralInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component.AdRepositoryGeneralSectionView

internal class AdRepositoryGeneralAdapter : RecyclerView.Adapter<AdRepositoryGeneralAdapter.GeneralViewHolder>() {

    private var info: AdRepositoryGeneralInfo? = null

    /**
     * Stores the value and rebinds row 0. Index 0 is always valid here because getItemCount is
     * fixed at one.
     */
    fun submitInfo(info: AdRepositoryGeneralInfo?) {
        this.info = info
        notifyItemChanged(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeneralViewHolder {
        val view = AdRepositoryGeneralSectionView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT,
            )
        }
        return GeneralViewHolder(view)
    }

    /**
     * There is always exactly one row, even before submitInfo or after it receives null, so the
     * section header stays on screen while there is no data.
     */
    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(holder: GeneralViewHolder, position: Int) {
        holder.view.bind(info)
    }

    internal class GeneralViewHolder(
        internal val view: AdRepositoryGeneralSectionView,
    ) : RecyclerView.ViewHolder(view)
}
