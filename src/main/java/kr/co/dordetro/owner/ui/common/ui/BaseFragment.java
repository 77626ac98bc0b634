package kr.co.dordetro.owner.ui.common.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's fragments. The progress spinner is the hosting BaseActivity's.
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    /**
     * True when the fragment is detached or has no activity, or its activity is finishing: then no
     * view or dialog may be touched.
     */
    public boolean isDetachedOrFinishing() {
        FragmentActivity activity = getActivity();
        return isDetached() || activity == null || activity.isFinishing();
    }

    public void showProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress();
        }
    }

    public void showDefaultProgress() {
        showProgress();
    }

    public void dismissProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissProgress();
        }
    }
}
