package kr.co.dordetro.owner.ui.inquiry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kr.co.dordetro.owner.DordetroOwnerApp;
import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.data.GlobalData;
import kr.co.dordetro.owner.packet.ContactResult;
import kr.co.dordetro.owner.service.misc.MiscRepository;
import kr.co.dordetro.owner.ui.common.ui.BaseFragment;
import kr.co.dordetro.owner.util.network.NetworkUtil;
import kr.co.dordetro.owner.util.ui.DialogHelper;

/**
 * 1:1 inquiry form: a category (the fixed "기타" entry, then the registered restaurants), name,
 * phone, optional e-mail and the content. SubmitClickListener checks the fields and calls
 * submitInquiry, which sends the inquiry to the server and tells the result in an alert.
 */
public class InquiryFormFragment extends BaseFragment {
    public static String TAG = "InquiryFormFragment";

    ScrollView scrollView;
    Spinner categorySpinner;
    EditText nameInput;
    EditText phoneInput;
    EditText emailInput;
    EditText contentInput;
    /**
     * The field that failed validation; FocusInputRunnable focuses it when the alert is confirmed.
     */
    View focusTarget;
    private TextView inputCount;
    private Disposable sendDisposable;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_center_qna, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The code comes from the "key_code" argument, as on the FAQ screen.
        TextView codeView = view.findViewById(R.id.codeTv);
        if (codeView != null && getArguments() != null) codeView.setText(getArguments().getString("key_code"));

        this.scrollView = view.findViewById(R.id.qnaScrv);
        this.categorySpinner = view.findViewById(R.id.restaurantSpinner);
        this.nameInput = view.findViewById(R.id.et_req_name);
        this.phoneInput = view.findViewById(R.id.et_req_pnumber);
        this.emailInput = view.findViewById(R.id.et_req_email);
        this.contentInput = view.findViewById(R.id.et_req_content);
        this.inputCount = view.findViewById(R.id.input_count);

        this.categorySpinner.setAdapter(new ArrayAdapter<String>(view.getContext(),
                android.R.layout.simple_spinner_dropdown_item, GlobalData.getInstance().getRestaurantNameList()));

        this.contentInput.addTextChangedListener(new InquiryTextWatcher(this));
        this.contentInput.setOnTouchListener(new ContentTouchListener(this));
        view.findViewById(R.id.startBtn).setOnClickListener(new SubmitClickListener(this));
        onInputChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.sendDisposable != null) {
            this.sendDisposable.dispose();
            this.sendDisposable = null;
        }
    }

    /**
     * Shows how many characters the content holds.
     */
    void onInputChanged() {
        this.inputCount.setText(getString(R.string.qna_input_count, this.contentInput.length()));
    }

    /**
     * The category travels as the restaurant name. "ok" (any case) tells the success; another
     * result shows the server's message, or the failure text when it has none.
     * A failed request shows the network text when offline, else the failure text.
     */
    void submitInquiry(String category, String phone, String content) {
        if (this.sendDisposable != null) this.sendDisposable.dispose();
        this.sendDisposable = MiscRepository.INSTANCE.sendContact(category, phone, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onContactResult, throwable -> showResult(getString(
                        NetworkUtil.isConnected(DordetroOwnerApp.appContext)
                                ? R.string.msg_failed_to_receive_from_server
                                : R.string.msg_cannot_connect_server_check_netstate)));
    }

    private void onContactResult(ContactResult result) {
        if ("ok".equalsIgnoreCase(result.getResult())) {
            showResult(getString(R.string.qna_send_success));
        } else {
            showResult(TextUtils.isEmpty(result.getErrorMessage())
                    ? getString(R.string.msg_failed_to_receive_from_server) : result.getErrorMessage());
        }
    }

    private void showResult(String message) {
        if (getActivity() == null) return;
        DialogHelper.showAlert(getActivity(), getString(R.string.app_name), message, null, true, null);
    }
}
