/*
 * Resolves data-binding classes for two layouts of this module. A layout resource id is first
 * turned into a local code (1 or 2) through layoutCodes, then the view's tag must match the exact
 * expected tag string before the matching binding is built. getLayoutId does the reverse lookup
 * from tag to resource id, convertBrIdToString maps binding ids to property names, and layouts not
 * known here are left to the dependency mapper returned by collectDependencies.
 */
package kr.co.dordetro.owner;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.dordetro.owner.binding.ManageBindingImpl;
import kr.co.dordetro.owner.binding.OrderArrivalBindingImpl;

public class LayoutDataBinderMapper extends DataBinderMapper {
    /**
     * SparseIntArray.get returns 0 for an absent key, so 0 means the layout is not handled by this
     * mapper.
     */
    private static final SparseIntArray layoutCodes;

    public LayoutDataBinderMapper() {
    }

    public List<DataBinderMapper> collectDependencies() {
        // The mapper added here is consulted for layouts this class does not know.
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new DataBinderMapperImpl());
        return result;
    }

    public String convertBrIdToString(int id) {
        // SparseArray.get returns null for an id not in the map.
        return BrIdNames.brIdNameMap.get(id);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Example: R.layout.dialog_delivery_order_arrival maps to 2, which selects the
        // OrderArrivalBindingImpl branch.
        int localizedLayoutId = layoutCodes.get(layoutId);
        if(localizedLayoutId > 0) {
            Object tag = view.getTag();
            if(tag == null) {
                // A known layout whose root view has no tag cannot be matched and fails
                // immediately.
                throw new RuntimeException("view must have a tag");
            }

            switch(localizedLayoutId) {
                case 1:
                    // The tag must equal this string exactly; any other tag for this layout throws
                    // below instead of returning null.
                    if("layout/activity_manage_restaurant_menu_0".equals(tag)) {
                        return new ManageBindingImpl(bindingComponent, view);
                    }

                    throw new IllegalArgumentException("The tag for activity_manage_restaurant_menu is invalid. Received: " + tag);
                case 2:
                    if("layout/dialog_delivery_order_arrival_0".equals(tag)) {
                        return new OrderArrivalBindingImpl(bindingComponent, view);
                    }

                    throw new IllegalArgumentException("The tag for dialog_delivery_order_arrival is invalid. Received: " + tag);
            }
        }

        // Reached for layouts not in layoutCodes.
        return null;
    }

    public int getLayoutId(String tag) {
        if(tag == null) {
            // A null tag and an unknown tag both yield 0.
            return 0;
        } else {
            Integer tmpVal = LayoutDataBinderMapper.LayoutTagIds.layoutIdByTag.get(tag);
            return tmpVal == null?0:tmpVal.intValue();
        }
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Null or empty arrays return null without any lookup.
        if(views != null && views.length != 0) {
            int localizedLayoutId = layoutCodes.get(layoutId);
            if(localizedLayoutId > 0) {
                // Only the first view's tag is checked; after the check the method returns null
                // even for a known layout.
                Object tag = views[0].getTag();
                if(tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
            }

            return null;
        } else {
            return null;
        }
    }

    static {
        // Local codes 1 and 2 must match the case labels in getDataBinder.
        layoutCodes = new SparseIntArray(2);
        layoutCodes.put(R.layout.activity_manage_restaurant_menu, 1);
        layoutCodes.put(R.layout.dialog_delivery_order_arrival, 2);
    }

    private static class LayoutTagIds {
        static final HashMap<String, Integer> layoutIdByTag = new HashMap<>(2);

        private LayoutTagIds() {
        }

        static {
            // Keys are the same tag strings checked in getDataBinder, so the two must change
            // together.
            layoutIdByTag.put("layout/activity_manage_restaurant_menu_0", Integer.valueOf(R.layout.activity_manage_restaurant_menu));
            layoutIdByTag.put("layout/dialog_delivery_order_arrival_0", Integer.valueOf(R.layout.dialog_delivery_order_arrival));
        }
    }

    private static class BrIdNames {
        static final SparseArray<String> brIdNameMap = new SparseArray<>(3);

        private BrIdNames() {
        }

        static {
            // Id 0 names every property at once, id 1 the viewModel property.
            brIdNameMap.put(0, "_all");
            brIdNameMap.put(1, "viewModel");
        }
    }
}
