/*
 * Feeds company records to a list widget from the adapter's own copy of the data. setItems
 * replaces that copy and asks the list to redraw. getCount and getItem read the copy. getView
 * inflates a row layout only when no recycled view is given, stores its two text views in a holder
 * attached as the view's tag, and then fills the holder from the record at that position on every
 * bind.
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
import kr.co.dordetro.owner.packet.data.CompanyInfo;

public class CompanyListAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<CompanyInfo> items = new ArrayList<>();

    public CompanyListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears and refills the adapter's own list, so later changes to the caller's list do not show
     * until setItems is called again; passing null makes addAll throw a NullPointerException after
     * the old items are already cleared.
     */
    public void setItems(ArrayList<CompanyInfo> items) {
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
        // Any index outside 0..size-1 gives null instead of throwing, and getView relies on that
        // to skip binding.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a record when setItems reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyInfo eachItem = (CompanyInfo) getItem(position);

        // With no record at this position, nothing is bound and convertView is returned as it was
        // passed in.
        if (eachItem != null) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater
                        .inflate(R.layout.list_restaurants_links, null);

                CompanyViewHolder viewHolder = new CompanyViewHolder();
                viewHolder.nameText = convertView
                        .findViewById(R.id.nameTv);
                viewHolder.companyNumberText = convertView
                        .findViewById(R.id.companyNumberTv);

                // The holder goes in the tag so a recycled view can be rebound below without
                // calling findViewById again.
                convertView.setTag(viewHolder);
            }

            CompanyViewHolder viewHolder = (CompanyViewHolder) convertView
                    .getTag();
            viewHolder.nameText.setText(eachItem.getName());
            viewHolder.companyNumberText.setText(eachItem.getCompanyNumber());
            // Records the URL of the record most recently bound to this row view; it changes
            // whenever the view is recycled for another position.
            viewHolder.url = eachItem.getUrl();
        }

        return convertView;
    }

    static class CompanyViewHolder {
        TextView nameText;

        TextView companyNumberText;
        String url;
    }
}
