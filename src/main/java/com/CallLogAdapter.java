/*
 * Binds a list of CallLogEntry to rows inflated from item_call_log, and `mode` decides what a tap
 * does. In mode 1 taps go to clickListener; any other mode toggles the entry in the selection of
 * the hosting CallBlockerFromCallLogActivity. Click listeners are attached once per holder when it
 * is created. They find the row's current entry through the tag that onBindViewHolder puts on the
 * photo and the "more" icon, so binding must keep setting both tags. When mode is not 1, the
 * context must be a CallBlockerFromCallLogActivity, because both tapping and binding cast it.
 */
package com;

import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.number.locator.phone.gps.map.R;

import java.util.List;

import mobile.number.locator.ui.CallBlockerFromCallLogActivity;
import mobile.number.locator.ui.view.CircleProfileView;

/**
 * Call log rows. Mode 1 lists calls and reports taps to {@link #clickListener} (photo and "more" icon
 * carry the row's entry as tag); mode 2 picks calls to block in {@link CallBlockerFromCallLogActivity}.
 */
public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.Holder> {
    private final Context context;
    private final List<CallLogEntry> calls;
    /**
     * 1 means plain listing; every other value means picking calls to block.
     */
    private final int mode;
    /**
     * Set by the caller after construction and read on each tap in mode 1, so it must be assigned
     * before the first tap.
     */
    public CallLogClickListener clickListener;

    public CallLogAdapter(Context context, List<CallLogEntry> calls, int mode) {
        this.context = context;
        this.calls = calls;
        this.mode = mode;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are set here rather than at bind time; they read the entry from tags when
        // tapped, so a recycled holder reports the entry it is currently bound to.
        final Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_call_log, parent, false));
        if (mode == 1) {
            // Shared by the photo and the "more" icon; each reads its own tag, and
            // onBindViewHolder sets both to the same entry.
            View.OnClickListener open = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, (CallLogEntry) v.getTag());
                }
            };
            holder.head.setOnClickListener(open);
            holder.more.setOnClickListener(open);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row view carries no tag, so the entry is taken from the "more" icon's
                    // tag.
                    clickListener.onItemClick(v, (CallLogEntry) holder.more.getTag());
                }
            });
            holder.check.setVisibility(View.GONE);
        } else {
            // The "more" icon is hidden in picking mode but still carries the entry as its tag,
            // because binding sets it regardless of visibility.
            holder.more.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallBlockerFromCallLogActivity activity = (CallBlockerFromCallLogActivity) context;
                    CallLogEntry call = (CallLogEntry) holder.more.getTag();
                    // Toggles membership, so tapping the same row twice leaves the selection as it
                    // was.
                    if (activity.isSelected(call)) {
                        activity.selectedCalls.remove(call);
                    } else {
                        activity.selectedCalls.add(call);
                    }
                    // The check state is read back from the activity rather than flipped, so the
                    // box always matches the selection.
                    holder.check.setChecked(activity.isSelected(call));
                    activity.updateAddButton();
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CallLogEntry call = calls.get(position);
        holder.head.setTag(call);
        holder.more.setTag(call);
        // Clearing first keeps a recycled row from showing the previous photo, and lets the null
        // check below detect that no photo was loaded, whether photoUri was null or setImageURI
        // produced no drawable.
        holder.head.setImageDrawable(null);
        if (call.photoUri != null) {
            holder.head.setImageURI(Uri.parse(call.photoUri));
        }
        if (holder.head.getDrawable() == null) {
            holder.head.setImageResource(R.drawable.ic_contact_default_head);
        }
        // An empty or null name falls back to the number.
        holder.name.setText(TextUtils.isEmpty(call.name) ? call.number : call.name);
        holder.location.setText(call.location);
        // Only outgoing and missed calls get their own label; every other call type shows as
        // incoming.
        int type = call.type == CallLog.Calls.OUTGOING_TYPE ? R.string.call_outgoing
                : call.type == CallLog.Calls.MISSED_TYPE ? R.string.call_missed : R.string.call_incoming;
        holder.type.setText(type);
        holder.time.setText(DateUtils.formatDateTime(context, call.date,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        // Recycled holders keep their old check state, so picking mode restores it from the
        // activity on every bind.
        if (mode != 1) {
            holder.check.setChecked(((CallBlockerFromCallLogActivity) context).isSelected(call));
        }
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CircleProfileView head;
        final ImageView more;
        final TextView name;
        final TextView location;
        final TextView type;
        final TextView time;
        final CheckBox check;

        Holder(View view) {
            super(view);
            head = (CircleProfileView) view.findViewById(R.id.iv_head);
            more = (ImageView) view.findViewById(R.id.iv_more);
            name = (TextView) view.findViewById(R.id.tv_name);
            location = (TextView) view.findViewById(R.id.tv_loc);
            type = (TextView) view.findViewById(R.id.tv_type);
            time = (TextView) view.findViewById(R.id.tv_time);
            check = (CheckBox) view.findViewById(R.id.cb_select);
        }
    }
}
