/*
 * Connects layouts to their generated data-binding classes; here the only bound layout is
 * activity_login. getDataBinder turns a resource id into a local constant, checks the root view's
 * tag, and builds ActivityLoginBindingImpl. getLayoutId maps a tag string back to the resource id,
 * and convertBrIdToString maps binding ids to names. collectDependencies returns the mappers of
 * two libraries, so their layouts can be looked up too.
 */
package com.zalridex.videodownloaderinstagram;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalridex.videodownloaderinstagram.databinding.ActivityLoginBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_ACTIVITYLOGIN = 1;
    /**
     * SparseIntArray.get returns 0 for a missing key, so 0 means the layout is not handled here;
     * local constants start at 1 for that reason.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<>(1);

        static {
            sKeys.put(0, "_all");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<>(1);

        static {
            // The key carries the same "_0" suffix that getDataBinder expects in the root view's
            // tag.
            sKeys.put("layout/activity_login_0", Integer.valueOf(R.layout.activity_login));
        }
    }

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An unknown resource id gives 0 and returns null, leaving the layout to other mappers.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId <= 0) {
            return null;
        }
        // A layout this mapper knows must carry its binding tag, so a missing tag is an error
        // rather than a null result.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (localizedLayoutId == LAYOUT_ACTIVITYLOGIN) {
            if (!"layout/activity_login_0".equals(tag)) {
                throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
            }
            return new ActivityLoginBindingImpl(bindingComponent, view);
        }
        return null;
    }

    /**
     * Never builds a binding, since no multi-root layout is registered. It returns null for a null
     * or empty array, an unknown layout or a tagged first view, and throws only when the first
     * view has no tag.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null) {
            return null;
        }
        if (views.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    public int getLayoutId(String tag) {
        Integer tmpVal;
        // A null or unknown tag yields 0, the same "not found" value getDataBinder uses.
        if (tag == null || (tmpVal = InnerLayoutIdLookup.sKeys.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

    public String convertBrIdToString(int localId) {
        return InnerBrLookup.sKeys.get(localId);
    }

    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.chad.library.DataBinderMapperImpl());
        return result;
    }
}
