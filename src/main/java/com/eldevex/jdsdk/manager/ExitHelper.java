/*
 * Passes the game-exit request to the GameCenterSDK and reports a confirmed exit to the caller as
 * JSON. The class is also a BaseAdapter over a list of ItemData.Item with a text filter.
 * ItemFilter builds a matching sublist off the UI thread, then swaps it in as the adapter's list
 * and notifies any attached view.
 */
package com.eldevex.jdsdk.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.model.ItemData;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitHelper extends BaseAdapter {
    Activity activity;
    // entries shown and filtered by this adapter
    private List<ItemData.Item> items;

    public ExitHelper(Activity activity) {
        this.activity = activity;
    }


    /**
     * The listener is called only when the SDK reports that the game should exit, with message
     * "exit" and bounced "false" as strings.
     */
    public void exit(SDKListener listener) {
        GameCenterSDK.getInstance().onExit(activity, new GameExitCallback() {
            @Override
            public void exitGame() {
                JSONObject result = new JSONObject();
                try {
                    result.put("message", "exit");
                    result.put("bounced", "false");
                    listener.onComplete(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    public interface SelectListener {
        void onSelect(int id);
    }

    class ItemViewHolder {
        TextView textView;
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread, so the
     * list swap happens on the UI thread.
     */
    class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ItemData.Item> filterList;
            FilterResults results = new FilterResults();

            // An empty or null constraint returns the current list itself, not a copy.
            if (TextUtils.isEmpty(constraint)) {
                filterList = items;
            } else {
                filterList = new ArrayList<ItemData.Item>();
                for (ItemData.Item channel : items) {
                    // The match is a case-sensitive substring test on either name or value, so
                    // "ab" matches a name of "cab" but not one of "AB".
                    if (channel.getName().contains(constraint) || channel.getValue().contains(constraint)) {
                        filterList.add(channel);
                    }
                }
            }

            results.values = filterList;
            results.count = filterList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The adapter's own list is replaced, so the next filter pass searches this narrowed
            // list, not the earlier, longer one.
            items = (List<ItemData.Item>) results.values;
            // An empty result invalidates the data set, and any other result triggers a normal
            // refresh.
            if (results.count > 0) {
                notifyDataSetChanged();
                LogUtils.logInfo(ExitHelper.this.getClass(), "publishResults:notifyDataSetChanged");
            } else {
                notifyDataSetInvalidated();
                LogUtils.logInfo(ExitHelper.this.getClass(), "publishResults:notifyDataSetInvalidated");
            }
        }
    }

}
