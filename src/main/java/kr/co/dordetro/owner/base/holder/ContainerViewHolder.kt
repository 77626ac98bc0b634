/*
 * Base RecyclerView holder whose root view also serves as the LayoutContainer's containerView.
 */
package kr.co.dordetro.owner.base.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

abstract class ContainerViewHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView), LayoutContainer
