package kr.co.dordetro.owner.ui.common.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.ui.toolbar.MainToolbar;

/**
 * Base of every screen: the title bar (R.id.main_toolbar, a MainToolbar or a plain Toolbar with a
 * toolbar_title_textview child), a progress dialog, runtime permissions and a disposable bag.
 */
public class BaseActivity extends AppCompatActivity {

    public static final int REQUEST_STORAGE_PERMISSION = 101;
    public static final int REQUEST_CAMERA_PERMISSION = 102;

    protected Toolbar toolbar;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    private Dialog progressDialog;
    private int toolbarMode = MainToolbar.MODE_DEFAULT;
    private boolean saved = false;

    /**
     * Finds the title bar of the content view and wires its buttons: drawer toggles the screen's
     * drawer_layout; back goes to onClick when the activity is a View.OnClickListener, else to
     * onBackPressed; close goes to onBackPressed.
     */
    public void initLayout() {
        toolbar = findViewById(R.id.main_toolbar);
        if (toolbar == null) {
            return;
        }
        if (toolbar instanceof MainToolbar) {
            View.OnClickListener back = this instanceof View.OnClickListener ? (View.OnClickListener) this : v -> onBackPressed();
            ((MainToolbar) toolbar).setNavigationListeners(v -> toggleDrawerLayout(), back, v -> onBackPressed());
            ((MainToolbar) toolbar).setMode(toolbarMode, findViewById(R.id.drawer_layout) != null);
        }
    }

    private void toggleDrawerLayout() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout == null) {
            return;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public MainToolbar getTitleBar() {
        return toolbar instanceof MainToolbar ? (MainToolbar) toolbar : null;
    }

    public void setToolbarTitle(String title) {
        if (toolbar == null) {
            return;
        }
        TextView titleView = toolbar.findViewById(R.id.toolbar_title_textview);
        if (titleView != null) {
            titleView.setText(title);
        } else {
            toolbar.setTitle(title);
        }
    }

    /**
     * MainToolbar.MODE_DEFAULT (drawer button, or back without a drawer), MODE_BACK or MODE_CLOSE.
     */
    public void setToolbarMode(int mode) {
        toolbarMode = mode;
        if (getTitleBar() != null) {
            getTitleBar().setMode(mode, findViewById(R.id.drawer_layout) != null);
        }
    }

    public void setProgressStep(int step) {
        if (getTitleBar() != null) {
            getTitleBar().setProgressStep(step);
        }
    }

    /**
     * Leaves the screen; with animate, slides it out to the right.
     */
    public void goBack(boolean animate) {
        finish();
        if (animate) {
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }

    /**
     * Called when registration finished in a screen that was opened for a result: reports success
     * and closes.
     */
    public void finishRegistration(boolean needSearch) {
        if (!isFinishing()) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Back from a toolbar inside a fragment: the screen's own back by default.
     */
    public void goBackInFragment() {
        onBackPressed();
    }

    /**
     * Marks that the screen saved a change (the host switch).
     */
    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * Shows a modal spinner; a second call while it shows does nothing.
     */
    public void showProgress() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.setContentView(new ProgressBar(this));
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * True if the camera may be used; else asks for it (REQUEST_CAMERA_PERMISSION) and returns false.
     */
    public boolean ensureCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        return false;
    }

    public boolean ensureStoragePermissions() {
        return ensureStoragePermissions(false);
    }

    /**
     * True if the photos may be read (and, before Android 10, written); else, when request is set,
     * asks for them (REQUEST_STORAGE_PERMISSION). Without request nothing is asked, so it is safe in
     * onResume.
     */
    public boolean ensureStoragePermissions(boolean request) {
        List<String> missing = new ArrayList<>();
        List<String> needed = new ArrayList<>();
        needed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (request) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_STORAGE_PERMISSION);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        disposables.clear();
        super.onDestroy();
    }
}
