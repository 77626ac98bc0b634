package kr.co.dordetro.owner.ui.common;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import kr.co.dordetro.owner.data.GlobalData;
import kr.co.dordetro.owner.packet.data.CompanyInfo;

class CompanyLinkClickListener implements AdapterView.OnItemClickListener {
    final CompanyLinkListFragment fragment;

    CompanyLinkClickListener(CompanyLinkListFragment apt) {
        this.fragment = apt;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // The click position indexes GlobalData's link list directly, so that list must hold the
        // same items, in the same order, as the adapter.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(((CompanyInfo) GlobalData.getInstance().getRestaurantLinkList().get(position)).getUrl()));
        fragment.startActivity(browser);
    }
}
