/*
 * Two tabs for the call blocker. Each tab is an EntryListFragment that reads from the
 * BlockerDatabase singleton. The blacklist tab registers with BlockListManager and the log tab
 * with BlockLogManager. Each fragment adds itself as a listener when its view is made and removes
 * itself when its view is destroyed. A refresh on its manager therefore reloads that tab's
 * ArrayAdapter from the database. Removing a blacklist row deletes the number, then refreshes
 * BlockListManager, so the blacklist tab redraws without the row.
 */
package com;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.number.locator.phone.gps.map.R;

/**
 * The call blocker's two tabs: 0 the blacklist, 1 the block logs.
 */
public class BlockerPagerAdapter extends FragmentPagerAdapter {

    private final Context context;

    public BlockerPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /** The tab's word, shown under its icon (text1 of view_block_tablayout_item). */
    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gives the blacklist title; any other position gives the block logs title.
        return context.getString(position == 0 ? R.string.tab_blacklist : R.string.tab_block_logs);
    }

    @Override
    public int getCount() {
        // Fixed at two, so getItem and getPageTitle only see 0 and 1.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position, so a
        // new fragment is built each time.
        return position == 0 ? new BlacklistFragment() : new BlockLogFragment();
    }

    public static class BlacklistFragment extends EntryListFragment {
        public BlacklistFragment() {
            super(false);
        }
    }

    public static class BlockLogFragment extends EntryListFragment {
        public BlockLogFragment() {
            super(true);
        }
    }

    /**
     * A list of blocker entries that reloads whenever its manager refreshes. Blacklist rows have a
     * remove button; log rows show the time of the blocked call.
     */
    public abstract static class EntryListFragment extends Fragment implements Runnable {

        private final boolean logs;
        private ArrayAdapter<BlockerDatabase.Entry> adapter;

        /**
         * Package-private and takes an argument, so each subclass supplies the public no-argument
         * constructor that fragment recreation needs.
         */
        EntryListFragment(boolean logs) {
            this.logs = logs;
        }

        private BlockListManager manager() {
            return logs ? BlockLogManager.getInstance() : BlockListManager.getInstance();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_block_list, container, false);
            adapter = new ArrayAdapter<BlockerDatabase.Entry>(inflater.getContext(), R.layout.item_block_entry) {
                @Override
                public View getView(int position, View row, ViewGroup parent) {
                    // Reuses a recycled row when one is given, inflating only when there is none.
                    if (row == null) {
                        row = LayoutInflater.from(getContext()).inflate(R.layout.item_block_entry, parent, false);
                    }
                    final BlockerDatabase.Entry entry = getItem(position);
                    ((TextView) row.findViewById(R.id.tv_name)).setText(entry.name);
                    ((TextView) row.findViewById(R.id.tv_number)).setText(entry.number);
                    TextView time = (TextView) row.findViewById(R.id.tv_time);
                    // Only log rows show a time. Blacklist rows still format theirs, the time the
                    // number was added, but keep it hidden.
                    time.setVisibility(logs ? View.VISIBLE : View.GONE);
                    time.setText(DateUtils.formatDateTime(getContext(), entry.time,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                    View remove = row.findViewById(R.id.tv_remove);
                    // Remove is for the blacklist only. Log rows hide it but still get the
                    // listener set below.
                    remove.setVisibility(logs ? View.GONE : View.VISIBLE);
                    // The listener is set again on every bind, so a recycled row removes the entry
                    // now at its position rather than an older one.
                    remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletes by the exact stored number string, the same string the row
                            // shows.
                            BlockerDatabase.getInstance(v.getContext()).removeBlacklist(entry.number);
                            // This fragment is itself a BlockListManager listener, so this call is
                            // what reloads the list without the removed row.
                            BlockListManager.getInstance().refresh();
                        }
                    });
                    return row;
                }
            };
            ((ListView) view.findViewById(R.id.lv_entries)).setAdapter(adapter);
            // Registering before the first load means a refresh fired from now on also reaches
            // this tab.
            manager().addListener(this);
            // Fills the list at once instead of waiting for the first refresh.
            run();
            return view;
        }

        @Override
        public void onDestroyView() {
            // Unregistering keeps a refresh from reloading an adapter whose list view is gone.
            // Without it, the manager would keep this fragment reachable.
            manager().removeListener(this);
            super.onDestroyView();
        }

        /**
         * Reloads the list from the database.
         */
        @Override
        public void run() {
            // run depends on onCreateView having built the adapter, which is why the listener is
            // added only after that.
            BlockerDatabase db = BlockerDatabase.getInstance(adapter.getContext());
            // Clearing first stops a reload from stacking duplicate rows. ArrayAdapter notifies
            // its list on clear and addAll by default.
            adapter.clear();
            // Both queries return the newest entries first, so the top row is the latest.
            adapter.addAll(logs ? db.getBlockLogs() : db.getBlacklist());
        }
    }
}
