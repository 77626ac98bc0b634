/*
 * Opens the link at the tapped row in an external viewer such as a browser. It reads the URL from
 * the shared restaurant link list and starts the view intent through the owning fragment.
 */
package kr.co.dordetro.owner.ui.common;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import kr.co.dordetro.owner.data.GlobalData;

class CompanyLinkClickListener implements AdapterView.OnItemClickListener {
    /**
     * The host fragment, used only to start the activity for the link.
     */
    final CompanyLinkListFragment fragment;

    CompanyLinkClickListener(CompanyLinkListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row position indexes the global link list directly, so the list's rows must
        // match that list's order one to one.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalData.getInstance().getRestaurantLinkList().get(position).getUrl()));
        fragment.startActivity(browser);
    }
}
