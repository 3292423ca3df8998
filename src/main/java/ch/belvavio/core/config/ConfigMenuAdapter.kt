/*
 * Shows a list of settings rows in a RecyclerView, mixing section headers with tappable items.
 * setConfigOptions replaces the backing list and redraws it. getItemViewType returns a layout
 * resource, which onCreateViewHolder both inflates and uses to choose a header or item holder.
 * Item holders pass taps on enabled rows to itemClickListener and show a toast for disabled ones.
 * Binding a premium row rewrites its enabled flag, so a later tap sees the state set at its last
 * bind.
 */
package ch.belvavio.core.config

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import ch.belvavio.core.R
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.RepeatSafeToast
import ch.belvavio.core.widget.CircledImageView

class ConfigMenuAdapter : RecyclerView.Adapter<ConfigMenuAdapter.ConfigHolder>() {
    private val TAG = javaClass.simpleName
    /**
     * Read for counts, view types and binding, and changed only by setConfigOptions, which copies
     * the given items in, so later edits to the caller's list don't show until it is passed again.
     */
    private val dataset = ArrayList<Config>()

    var itemClickListener: ItemClickListener<Config>? = null

    interface ItemClickListener<T> {
        fun onItemClick(position: Int, item: T)
    }

    fun setConfigOptions(options: ArrayList<Config>) {
        dataset.clear()
        dataset.addAll(options)
        // The whole list is swapped, so every row is redrawn rather than diffed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = dataset.size

    /**
     * The layout id doubles as the view type, so any type other than TYPE_ITEM renders as a
     * header.
     */
    override fun getItemViewType(position: Int) =
        if (dataset[position].type == TYPE_ITEM) R.layout.item_config else R.layout.item_config_header

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        val holder = if (viewType == R.layout.item_config_header) TitleViewHolder(view)
        else ConfigViewHolder(view).also { configHolder ->
            configHolder.itemLayout.setOnClickListener {
                // The listener is attached once per holder, so the row is looked up by its
                // position at click time rather than at creation, because the holder is rebound to
                // other rows. A row whose list was replaced and not yet laid out has no position,
                // and its tap is ignored.
                dataset.getOrNull(configHolder.adapterPosition)?.let { config ->
                    if (config.type == TYPE_ITEM) {
                        // For premium rows this flag was last set by bind from the stored premium
                        // preference.
                        if (config.enabled) {
                            itemClickListener?.onItemClick(configHolder.adapterPosition, dataset[configHolder.adapterPosition])
                        } else {
                            // A null disabledMessage falls back to the generic premium_feature
                            // text.
                            RepeatSafeToast.show(
                                parent.context,
                                config.disabledMessage ?: parent.context.getString(R.string.premium_feature)
                            )
                        }

                    }
                }
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: ConfigHolder, position: Int) {
        holder.bind(dataset[position])
    }

    abstract class ConfigHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(config: Config)
    }

    inner class TitleViewHolder(itemView: View) : ConfigHolder(itemView) {
        private val titleView: AppCompatTextView =
            itemView.findViewById(R.id.titleView)

        override fun bind(config: Config) {
            titleView.text = config.title
            // Header text is always white, unlike item text, which follows textColor.
            titleView.setTextColor(Color.WHITE)
        }
    }

    inner class ConfigViewHolder(itemView: View) : ConfigHolder(itemView) {
        val itemLayout: View = itemView.findViewById(R.id.itemLayout)
        private val iconView: CircledImageView = itemView.findViewById(R.id.configIcon)
        private val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView)
        private val subtitleView: AppCompatTextView = itemView.findViewById(R.id.subtitleView)

        override fun bind(config: Config) {
            if (config.isPremium) {
                // This writes into the same Config object held in dataset, so the click handler
                // reads the updated value.
                config.enabled = CorePreferenceHelper.isPremium(titleView.context)
            }
            // A zero iconBgColor hides the icon entirely. Otherwise it and imageTint are color
            // resource ids resolved through getColor.
            if(config.iconBgColor == 0) {
                iconView.visibility = View.GONE
            } else {
                iconView.visibility = View.VISIBLE
                iconView.setCircleColor(titleView.context.getColor(config.iconBgColor))
                if (config.imageId != 0) {
                    iconView.setImageResource(config.imageId)
                    if(config.imageTint != 0) {
                        iconView.setImageTint(itemView.context.getColor(config.imageTint))
                    }
                }
                else {
                    // Clears the image a recycled holder may still show from an earlier row.
                    iconView.setImageDrawable(null)
                }
            }
            // A nonzero titleRes wins over the plain title string.
            titleView.text = if (config.titleRes != 0) {
                titleView.context.getString(config.titleRes)
            } else config.title

            // The subtitle row shows only when subtitle is non-null, and then a nonzero
            // subtitleRes replaces its text. For example, subtitle "a" with a nonzero subtitleRes
            // shows the resource text, while a null subtitle hides the row whatever subtitleRes
            // holds.
            if (config.subtitle != null) {
                subtitleView.text = if (config.subtitleRes != 0) {
                    titleView.context.getString(config.subtitleRes)
                } else config.subtitle
                subtitleView.visibility = View.VISIBLE
            } else {
                subtitleView.visibility = View.GONE
            }

            if (config.isIconRotating) {
                iconView.startAnimation(
                    AnimationUtils.loadAnimation(iconView.context, R.anim.rotate)
                )
            } else {
                // A recycled holder must not keep the previous row's spin.
                iconView.clearAnimation()
            }

            // Disabled rows are gray whatever textColor says, and textColor is resolved as a color
            // resource only for enabled rows.
            titleView.setTextColor(if (config.enabled) titleView.context.getColor(config.textColor) else Color.GRAY)
            subtitleView.setTextColor(if (config.enabled) subtitleView.context.getColor(config.textColor) else Color.GRAY)
        }
    }
}
