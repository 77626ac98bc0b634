/*
 * Builds a dialog with a fixed title and a list whose rows come from the shared GlobalData link
 * list. DialogFragment's default onCreateDialog supplies the window, and onCreateView then fills
 * it with the inflated list layout.
 */
package kr.co.dordetro.owner.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.data.GlobalData;
import kr.co.dordetro.owner.ui.adapter.CompanyListAdapter;

/**
 * Dialog listing the malls of GlobalData's link list (filled from the mall-link reply). A tap opens
 * that company's link through CompanyLinkClickListener, which indexes the same list.
 */
public class CompanyLinkListFragment extends DialogFragment {

    public static DialogFragment newInstance() {
        return new CompanyLinkListFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is set on the dialog window itself, because the view returned by onCreateView
        // carries only the list.
        dialog.setTitle(R.string.shell_company_link_title);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_company_link_list, container, false);

        CompanyListAdapter adapter = new CompanyListAdapter(getActivity());
        // Rows come from the GlobalData link list as it stands when the view is built.
        adapter.setItems(GlobalData.getInstance().getRestaurantLinkList());

        ListView listView = view.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        // The listener is given this fragment rather than the activity.
        listView.setOnItemClickListener(new CompanyLinkClickListener(this));
        return view;
    }
}
