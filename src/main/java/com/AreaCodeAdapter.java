/*
 * RecyclerView adapter that inflates one item_area_code row per AreaCodeItem and fills in its code
 * and name. Rows are read straight from the public items list at bind and count time. After the
 * list is swapped, the caller must notify the adapter before the rows change.
 */
package com;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.number.locator.phone.gps.map.R;

import java.util.List;

/**
 * Area code rows: the code and its place name. The screen swaps {@link #items} when it filters.
 */
public class AreaCodeAdapter extends RecyclerView.Adapter<AreaCodeAdapter.Holder> {
    private final LayoutInflater inflater;
    public List<AreaCodeItem> items;

    public AreaCodeAdapter(Context context, List<AreaCodeItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params, and RecyclerView
        // adds the row itself.
        return new Holder(inflater.inflate(R.layout.item_area_code, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The position always comes from getItemCount, so it is within the current items list.
        AreaCodeItem item = items.get(position);
        holder.code.setText(item.code);
        holder.name.setText(item.name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps both text views found once per row, so rebinding a recycled row skips findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView code;
        final TextView name;

        Holder(View view) {
            super(view);
            code = (TextView) view.findViewById(R.id.tv_code);
            name = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
