/*
 * Shows ContactListItem rows, using each item's type as its view type. Type 1 rows use the header
 * layout and show only a title. Other rows use item_contact, and each holder gets one click
 * listener that reads the bound item from the row's tag. Type 2 taps go to itemClickListener. Type
 * 3 taps toggle the contact in the selection of the hosting CallBlockerFromContactActivity, which
 * the context must then be. setItems only swaps the list and does not notify the RecyclerView.
 */
package com;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mobile.number.locator.phone.gps.map.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mobile.number.locator.ui.CallBlockerFromContactActivity;
import mobile.number.locator.ui.view.CircleProfileView;

/**
 * Contact list rows by {@link ContactListItem#type}: 1 letter header, 2 contact reported to
 * {@link #itemClickListener}, 3 contact picked for blocking in {@link CallBlockerFromContactActivity}.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.Holder> {
    private final Context context;
    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    private List<ContactListItem> items = new ArrayList<>();
    public ItemClickListener itemClickListener;

    public ContactAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself; later changes to that list show up here once the RecyclerView
     * is notified.
     */
    public void setItems(List<ContactListItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the item type as the view type makes onCreateViewHolder pick the layout and click
        // behaviour per row.
        return items.get(position).type;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 1) {
            // Header holders get no click listener.
            return new Holder(inflater.inflate(R.layout.item_contact_header, parent, false));
        }
        final Holder holder = new Holder(inflater.inflate(R.layout.item_contact, parent, false));
        // The checkbox appears only on pickable rows (type 3).
        holder.check.setVisibility(viewType == 3 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set in onBindViewHolder, so this is the item the recycled holder
                // currently shows.
                ContactListItem item = (ContactListItem) v.getTag();
                // Type 2 rows report the tap and stop; the code below handles only type 3 rows.
                if (item.type == 2) {
                    itemClickListener.onItemClick(item);
                    return;
                }
                CallBlockerFromContactActivity activity = (CallBlockerFromContactActivity) context;
                if (activity.isSelected(item.contact)) {
                    activity.selectedContacts.remove(item.contact);
                } else {
                    activity.selectedContacts.add(item.contact);
                }
                // The check state is read back from the activity after the toggle, so the box
                // matches the selection.
                holder.check.setChecked(activity.isSelected(item.contact));
                activity.updateAddButton();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ContactListItem item = items.get(position);
        if (item.type == 1) {
            // Header rows get no tag because they have no listener that would read it.
            holder.title.setText(item.title);
            return;
        }
        holder.itemView.setTag(item);
        ContactInfo contact = item.contact;
        holder.name.setText(TextUtils.isEmpty(contact.name) ? contact.number : contact.name);
        holder.number.setText(contact.number);
        // The default image is set first, so a row with no photo, no stream or an undecodable
        // bitmap never keeps a recycled row's photo.
        holder.head.setImageResource(R.drawable.ic_contact_default_head);
        // A photo is looked up only when photoId is positive; the stream is opened by contactId
        // and decoded synchronously during binding.
        if (contact.photoId > 0) {
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.contactId));
            if (in != null) {
                Bitmap photo = BitmapFactory.decodeStream(in);
                if (photo != null) {
                    holder.head.setImageBitmap(photo);
                }
                try {
                    in.close();
                } catch (IOException ignored) {
                    // the photo is already read
                }
            }
        }
        // Recycled holders keep their old check state, so pickable rows restore it from the
        // activity.
        if (item.type == 3) {
            holder.check.setChecked(((CallBlockerFromContactActivity) context).isSelected(contact));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView name;
        final CircleProfileView head;
        final TextView number;
        final CheckBox check;

        Holder(View view) {
            super(view);
            // Header rows use only this view; the other lookups belong to the contact layout.
            title = (TextView) view.findViewById(R.id.tv_contact_name);
            name = (TextView) view.findViewById(R.id.tv_name);
            head = (CircleProfileView) view.findViewById(R.id.iv_head);
            number = (TextView) view.findViewById(R.id.tv_number);
            check = (CheckBox) view.findViewById(R.id.cb_select);
        }
    }
}
