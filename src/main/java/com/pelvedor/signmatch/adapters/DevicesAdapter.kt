/*
 * Shows a JSON array of device ID strings in a RecyclerView, one row per element. setData swaps in
 * a whole new array and redraws every row. The row count and each row's text come straight from
 * that array, so the adapter keeps no other list state.
 */
package com.pelvedor.signmatch.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvedor.signmatch.R
import org.json.JSONArray

class DevicesAdapter : RecyclerView.Adapter<DevicesAdapter.ViewHolder>() {
    private var jsonArray: JSONArray = JSONArray()

    fun setData(jsonArray: JSONArray) {
        this.jsonArray = jsonArray
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.devices_item_row, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val deviceTV: AppCompatTextView = itemView.findViewById(R.id.deviceTV)
    }

    override fun getItemCount(): Int {
        return jsonArray.length()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getString throws JSONException if no value exists at this index.
        val deviceID = jsonArray.getString(position)
        holder.deviceTV.text = deviceID
    }
}
