/*
 * Shows the restaurant list held in GlobalData, with an empty-state view when the list has no
 * items. A start button leaves the screen, and a call-center text starts a phone call through
 * AppExitHelper. Both the back key and the start button go through goBack, which, when the screen
 * was opened with the IS_OPEN_FORCED extra, starts MainActivity with that flag and finishes this
 * screen instead of the base back behavior.
 */
package kr.co.dordetro.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.newrelic.agent.android.NewRelic;

import kr.co.dordetro.owner.R;
import kr.co.dordetro.owner.data.GlobalData;
import kr.co.dordetro.owner.tracking.TrackingFacadeKt;
import kr.co.dordetro.owner.util.AppExitHelper;
import kr.co.dordetro.owner.ui.adapter.RestaurantListAdapter;
import kr.co.dordetro.owner.ui.common.ui.BaseActivity;
import kr.co.dordetro.owner.ui.toolbar.MainToolbar;

public class CheckRegisteredRestaurantsActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private RestaurantListAdapter adapter;
    private TextView startButton;
    private TextView callCenterText;
    private TextView emptyView;

    @Override
    public void goBack(boolean animate) {
        // Only the presence of the extra is checked, so an extra set to false still takes this
        // path.
        if (getIntent() != null && getIntent().hasExtra("IS_OPEN_FORCED")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("IS_OPEN_FORCED", true);
            startActivity(intent);
            finish();
            return;
        }
        super.goBack(animate);
    }

    @Override
    public void onBackPressed() {
        goBack(true);
    }

    @Override
    public void onClick(View view) {
        if (this.startButton == view) {
            goBack(true);
        } else if (this.callCenterText == view) {
            AppExitHelper.callPhone(this);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts a NewRelic interaction named for this screen on every creation.
        NewRelic.startInteraction("Display CheckRegisteredRestaurantsActivity");
        setContentView(R.layout.activity_registered_restaurants);
        initLayout();
        setToolbarMode(MainToolbar.MODE_CLOSE);
        setToolbarTitle(getString(R.string.check_registered_restaurants));
        this.startButton = findViewById(R.id.startBtn);
        this.listView = findViewById(R.id.listview);
        this.callCenterText = findViewById(R.id.callCenterTv);
        this.emptyView = findViewById(R.id.emptyView);
        this.adapter = new RestaurantListAdapter(this, 0);
        // The list is filled once at creation from GlobalData.
        this.adapter.setItems(GlobalData.getInstance().getRestaurantList());
        this.listView.setAdapter(this.adapter);
        // The list switches to the empty view whenever the adapter holds no items.
        this.listView.setEmptyView(this.emptyView);
        this.startButton.setOnClickListener(this);
        this.callCenterText.setOnClickListener(this);
        // The unit is pixels, matching getDimension, which returns pixels, so the size is not scaled
        // twice.
        this.callCenterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_cs_center));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every start, so returning from another screen counts as a new screen view.
        TrackingFacadeKt.sendScreen("O1/Register/RestaurantConfirmation");
    }
}
