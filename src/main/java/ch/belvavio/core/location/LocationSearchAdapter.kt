/*
 * Shows Places search results as rows with a primary and a secondary address, and hands the tapped
 * row's CustomLocation to the listener. setSearchResult replaces the whole backing list and
 * redraws every row.
 */
package ch.belvavio.core.location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import ch.belvavio.core.R

class LocationSearchAdapter : RecyclerView.Adapter<LocationSearchAdapter.SearchViewHolder>() {

    /**
     * While null, taps on rows do nothing.
     */
    var locationSelectionListener: LocationSelectionListener? = null
    private val dataset = ArrayList<CustomLocation>()

    /**
     * Copies the items into the adapter's own list, so adding to or removing from the caller's
     * list later does not change the rows.
     */
    fun setSearchResult(options: ArrayList<CustomLocation>) {
        dataset.clear()
        dataset.addAll(options)

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val vh = SearchViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_location_search, parent, false)
        )

        // The position is read when the click happens, not when the row is bound, so the row
        // matches the current dataset. A row whose results were replaced and not yet laid out has
        // no position, and its tap is ignored.
        vh.itemView.setOnClickListener {
            if (vh.adapterPosition != RecyclerView.NO_POSITION)
                locationSelectionListener?.onLocationSelected(dataset[vh.adapterPosition])
        }

        return vh
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.bind(dataset[position])
    }

    interface LocationSelectionListener {

        fun onLocationSelected(customLocation: CustomLocation)
    }

    inner class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val itemRoot: RelativeLayout = view.findViewById(R.id.itemRoot)
        private val tvPrimaryAddress: AppCompatTextView = view.findViewById(R.id.tvPrimaryAddress)
        private val tvSecondaryAddress: AppCompatTextView = view.findViewById(R.id.tvSecondaryAddress)

        fun bind(prediction: CustomLocation) {
            tvPrimaryAddress.text = prediction.primaryAddress
            // Drops the last comma and everything after it, e.g. "Bern, Switzerland" shows as
            // "Bern"; text with no comma is shown unchanged.
            tvSecondaryAddress.text = prediction.secondaryAddress.substringBeforeLast(",")
        }
    }
}
