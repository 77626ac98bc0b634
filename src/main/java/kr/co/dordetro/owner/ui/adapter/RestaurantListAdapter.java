/*
 * Feeds restaurant records to a list widget, in one of two row layouts chosen by the mode given at
 * construction. setItems copies the records into the adapter and triggers a redraw. getView
 * inflates a row only when no recycled view is given, keeps the name and phone text views in a
 * holder stored as the view tag, and rebinds them from the record on every call.
 */
package kr.co.dordetro.owner.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.packet.data.RestaurantInfo;

public class RestaurantListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Fixed for the adapter's lifetime: 0 selects the registered-restaurants row layout, and any
     * other value selects the manage-restaurants layout.
     */
    private int mode

            ;
    private ArrayList<RestaurantInfo> items = new ArrayList<>();

    public RestaurantListAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Replaces the contents of the adapter's own list instead of keeping the caller's reference; a
     * null argument throws from addAll after the old items are cleared.
     */
    public void setItems(ArrayList<RestaurantInfo> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null, which getView treats as "nothing to bind".
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across calls to setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RestaurantInfo eachItem = (RestaurantInfo) getItem(position);

        if (eachItem != null) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Because mode never changes, every recycled view already has the right layout,
                // and both layouts must contain nameTv and phoneTv for the holder lookups below.
                if (mode == 0) {
                    convertView = inflater
                            .inflate(R.layout.list_registered_restaurants, null);
                } else {
                    convertView = inflater
                            .inflate(R.layout.list_manage_restaurants, null);
                }

                RestaurantViewHolder viewHolder = new RestaurantViewHolder();
                viewHolder.nameText = convertView
                        .findViewById(R.id.nameTv);
                viewHolder.phoneText = convertView
                        .findViewById(R.id.phoneTv);

                convertView.setTag(viewHolder);
            }

            // This runs for both fresh and recycled views, so the texts and id always come from
            // the current position and never from the record the view showed before.
            RestaurantViewHolder viewHolder = (RestaurantViewHolder) convertView
                    .getTag();
            viewHolder.nameText.setText(eachItem.getName());
            viewHolder.phoneText.setText(eachItem.getMainPhoneNumber());
            // Keeps the id of the bound record with the row view; it is overwritten each time the
            // view is reused.
            viewHolder.id = eachItem.getId();
        }

        return convertView;
    }

    static class RestaurantViewHolder {
        TextView nameText;
        TextView phoneText;
        String id;
    }
}
