/*
 * A ListView that keeps running after errors during touch handling and row creation. It wraps
 * every adapter passed to setAdapter in SafeHeaderViewListAdapter and releases its adapter when it
 * is detached from the window.
 */
package kr.co.dordetro.owner.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class CustomListView extends ListView {

    /**
     * This view's own header and footer lists, passed to each wrapping adapter.
     */
    private ArrayList<FixedViewInfo> headerViews = new ArrayList<FixedViewInfo>();
    private ArrayList<FixedViewInfo> footerViews = new ArrayList<FixedViewInfo>();

    public CustomListView(Context context) {
        super(context);
        init();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        // This call goes through the override below, so the view ends up holding a wrapper around
        // a null adapter.
        this.setAdapter(null);
    }

    /**
     * Any exception thrown while the list handles a touch is printed, and the event counts as
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try{
            return super.onTouchEvent(ev);
        }catch(Exception e){
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Every adapter, null included, is wrapped, so getAdapter returns the wrapper and not the
     * adapter given here.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new SafeHeaderViewListAdapter(headerViews, footerViews, adapter));
    }
}
