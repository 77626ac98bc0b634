/*
 * Shows the FAQ web page with a header holding a code and a timer-driven date. onCreateView takes
 * the code from the arguments, falling back to saved state, and sets up the WebView with
 * JavaScript on and an app-specific user agent. onViewCreated subscribes to the title stream of
 * the activity's TimerViewModel, and onDestroyView disposes of that subscription. The inner
 * WebViewClient shows the progress bar while a page loads and hides it on finish, on error or on
 * an SSL error.
 */
package kr.co.dordetro.owner.ui.inquiry;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.common.controller.timer.TimerViewModel;
import kr.co.dordetro.owner.tracking.TrackingFacadeKt;
import kr.co.dordetro.owner.ui.common.ui.BaseFragment;
import kr.co.dordetro.owner.util.AppExitHelper;
import kr.co.dordetro.owner.util.Logger;
import kr.co.dordetro.owner.util.ui.DialogHelper;

public class FaqFragment extends BaseFragment {
    public static String TAG = "FaqFragment";
    /**
     * Code shown in the header and kept across recreation under "key_code".
     */
    private String code;
    private TextView dateView;
    private TextView codeView;
    private ImageView backButton;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Scoped to the activity, so every fragment in it shares one timer and one title stream.
     */
    private TimerViewModel getTimerViewModel() {
        return ViewModelProviders.of(getActivity()).get(TimerViewModel.class);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.getArguments() != null) this.code = this.getArguments().getString("key_code");
        // Saved state is read only when the arguments give no code or an empty one.
        if (TextUtils.isEmpty(this.code) && savedInstanceState != null) this.code = savedInstanceState.getString("key_code");

        View rootView = inflater.inflate(R.layout.fragment_main_center_faq, null);
        this.backButton = rootView.findViewById(R.id.backIv);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppExitHelper.onBackPressed();
            }
        });

        this.progressBar = rootView.findViewById(R.id.loadingPb);
        this.progressBar.setVisibility(View.GONE);

        this.dateView = rootView.findViewById(R.id.dateTv);
        this.codeView = rootView.findViewById(R.id.codeTv);
        this.codeView.setText(this.code);

        this.webView = rootView.findViewById(R.id.faq_webview);
        this.webView.getSettings().setJavaScriptEnabled(true); // enable javascript

        // The app's marker is appended to the WebView's default user agent, separated by a space.
        this.webView.getSettings().setUserAgentString(this.webView.getSettings().getUserAgentString() + " " + AppExitHelper.getUserAgent());
        this.webView.setWebViewClient(new FaqWebViewClient());
        this.webView.loadUrl("https://partner.example/question/index");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The subscription updates dateView, so it must end together with the view.
        if (this.subscription != null) {
            this.subscription.dispose();
            this.subscription = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_code", this.code);
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackingFacadeKt.sendScreen("O1/CS/FAQ");
    }

    /**
     * Set in onViewCreated and cleared in onDestroyView; null while no view exists.
     */
    private Disposable subscription = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title text is delivered on the main thread, so it can be set on the view directly.
        // Errors are only logged, and the date then stops updating.
        this.subscription = this.getTimerViewModel().getTitleObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (text) -> dateView.setText(text),
                        (throwable) -> Logger.error(TAG, throwable.getMessage()));
    }

    private class FaqWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every link navigation inside this WebView.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            progressBar.setVisibility(View.GONE);
            super.onReceivedSslError(view, handler, error);

            DialogHelper.showAlert(getActivity(), getString(R.string.app_name), getString(R.string.msg_webview_ssl_error_handler),
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, false, null);

            handler.cancel();
        }

    }
}
