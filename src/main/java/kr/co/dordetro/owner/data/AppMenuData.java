/*
 * Pairs a view with a menu index that defaults to 0; the view can only be set through the
 * two-argument constructor.
 */
package kr.co.dordetro.owner.data;

import android.view.View;

public class AppMenuData {
    View view;
    int menuIdx = 0;

    public AppMenuData() {
    }

    public int getMenuIdx() {
        return this.menuIdx;
    }

    public View getView() {
        return this.view;
    }

    public void setMenuIdx(int menuIdx) {
        this.menuIdx = menuIdx;
    }

    public AppMenuData(View view, int menuIdx) {
        this.view = view;
        this.menuIdx = menuIdx;
    }
}
