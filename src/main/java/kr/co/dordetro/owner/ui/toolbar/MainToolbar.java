package kr.co.dordetro.owner.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import kr.co.dordetro.owner.R;

/**
 * The app's title bar: a title, one navigation button on the left (drawer, back or close, by mode)
 * and a registration step indicator. Its children come from layout_main_toolbar, so a layout only
 * places this view.
 */
public class MainToolbar extends Toolbar {

    /** Drawer button where the screen has a drawer, else back. */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_BACK = 1;
    public static final int MODE_CLOSE = 2;

    private TextView titleView;
    private View drawerButton;
    private View backButton;
    private View closeButton;
    private TextView progressStepView;

    public MainToolbar(Context context) {
        this(context, null);
    }

    public MainToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
    }

    public MainToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContentInsetsAbsolute(0, 0);
        LayoutInflater.from(context).inflate(R.layout.layout_main_toolbar, this, true);
        titleView = findViewById(R.id.toolbar_title_textview);
        drawerButton = findViewById(R.id.drawer_button);
        backButton = findViewById(R.id.back_button);
        closeButton = findViewById(R.id.closeMenuIv);
        progressStepView = findViewById(R.id.tv_progress_step);
    }

    public void setCustomTitle(String title) {
        titleView.setText(title);
    }

    /**
     * MODE_DEFAULT shows the drawer button if hasDrawer, else the back button; MODE_BACK the back
     * button; MODE_CLOSE the close button.
     */
    public void setMode(int mode, boolean hasDrawer) {
        drawerButton.setVisibility(mode == MODE_DEFAULT && hasDrawer ? VISIBLE : GONE);
        backButton.setVisibility(mode == MODE_BACK || (mode == MODE_DEFAULT && !hasDrawer) ? VISIBLE : GONE);
        closeButton.setVisibility(mode == MODE_CLOSE ? VISIBLE : GONE);
    }

    /**
     * Shows the step as three dots, the first step ones filled; 0 hides the indicator.
     */
    public void setProgressStep(int step) {
        progressStepView.setVisibility(step > 0 ? VISIBLE : GONE);
        StringBuilder dots = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            dots.append(i <= step ? '\u25CF' : '\u25CB');
        }
        progressStepView.setText(dots);
    }

    public void setNavigationListeners(View.OnClickListener drawer, View.OnClickListener back, View.OnClickListener close) {
        drawerButton.setOnClickListener(drawer);
        backButton.setOnClickListener(back);
        closeButton.setOnClickListener(close);
    }
}
