/*
 * A header and footer list adapter that does not let row errors reach the list. It returns a blank
 * view when a row fails to build and reports a row as disabled when its position is out of range
 * or its check throws.
 */
package kr.co.dordetro.owner.ui.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SafeHeaderViewListAdapter extends HeaderViewListAdapter{

    public SafeHeaderViewListAdapter(ArrayList<ListView.FixedViewInfo> headerViewInfos,
                                     ArrayList<ListView.FixedViewInfo> footerViewInfos, ListAdapter adapter) {
        super(headerViewInfos, footerViewInfos, adapter);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            return super.getView(position, convertView, parent);
        }catch(Exception e){
            e.printStackTrace();
            // An empty TextView takes the row's place, so the list can still lay out and go on
            // drawing.
            return new TextView(parent.getContext());
        }
    }

    @Override
    public boolean isEnabled(int position) {
        boolean status = false;
        try{
            if(position < getCount()){
                status = super.isEnabled(position);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return status;
    }

}
