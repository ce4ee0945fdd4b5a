package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the data-binding runtime (androidx.databinding): sets an activity's layout and
 * asks the app's mapper (PACKAGE.DataBinderMapperImpl), then its dependencies, for the binding.
 */
public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Binds only the first child; the library's setContentView binds every added child,
        // through the View[] overload when there are several.
        View root = content.getChildAt(0);
        DataBinderMapper mapper;
        try {
            mapper = (DataBinderMapper) Class.forName(activity.getPackageName() + ".DataBinderMapperImpl")
                    .getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No DataBinderMapperImpl for " + activity.getPackageName(), e);
        }
        ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            if (binding == null)
                binding = dependency.getDataBinder(null, root, layoutId);
        }
        return (T) binding;
    }
}
