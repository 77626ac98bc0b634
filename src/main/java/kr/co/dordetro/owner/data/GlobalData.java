/*
 * Eagerly created singleton holding shared app data: an app id, the registered restaurants, a
 * restaurant link list, a show-mall flag and an order link. The two lists are created once and
 * never replaced; setters clear them and copy the given items in, while getters hand out the live
 * lists, so changes made through a getter are seen by every caller.
 */
package kr.co.dordetro.owner.data;

import java.util.ArrayList;

import kr.co.dordetro.owner.packet.data.CompanyInfo;
import kr.co.dordetro.owner.packet.data.RestaurantInfo;

public class GlobalData {

    //////////////////////////////////////////////////////////////////
    // Static Member Variables
    private static GlobalData gInstance = new GlobalData();
    //////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////
    // Member Variables
    private String appId;

    private ArrayList<RestaurantInfo> registeredRestaurants = new ArrayList<>();
    private ArrayList<CompanyInfo> restaurantsLinkList = new ArrayList<>();
    /**
     * Boxed so it can be null; getShowMall turns null into false.
     */
    private Boolean showMall = false;
    public String orderLink = "";
    //////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////
    // Constructors

    private GlobalData() {
    }

    public static GlobalData getInstance() {
        return gInstance;
    }

    //////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////
    //Getter

    public String getAppId() {
        return appId;
    }

    public ArrayList<CompanyInfo> getRestaurantLinkList() {
        return restaurantsLinkList;
    }

    public ArrayList<RestaurantInfo> getRestaurantList() {
        return registeredRestaurants;
    }

    /**
     * Builds a new list of n+1 names with a fixed first entry followed by the restaurant names in
     * order; example: restaurants A and B give [fixed entry, A, B].
     */
    public ArrayList<String> getRestaurantNameList() {
        int nList = getRestaurantList().size();
        ArrayList<String> nameList = new ArrayList<String>();

        nameList.add("기타");

        for (int i = 1; i <= nList; i++) {
            nameList.add(i, getRestaurantList().get(i - 1).getName());
        }

        return nameList;
    }

    public Boolean getShowMall() {
        if (showMall == null) return false;
        return showMall;
    }

    ////////////////////////////////////////////////////////////////////////
    //Setter

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setRestaurantLinkList(ArrayList<CompanyInfo> list) {
        // The old contents are cleared before copying, so a null argument throws after the list is
        // already empty.
        restaurantsLinkList.clear();
        restaurantsLinkList.addAll(list);
    }

    public void setRestaurantList(ArrayList<RestaurantInfo> list) {
        // Same clear-then-copy rule as the link list; callers keep their own list object.
        registeredRestaurants.clear();
        registeredRestaurants.addAll(list);
    }

    public void setShowMall(boolean showMall) {
        this.showMall = showMall;
    }
}
