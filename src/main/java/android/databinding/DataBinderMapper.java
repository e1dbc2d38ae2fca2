/*
 * Maps the two binding layouts to their binding classes and back. A layout id picks the class
 * whose bind call wraps the inflated view, a root-view tag picks the layout id, and a BR variable
 * id picks its name from BR.NAMES.
 */
package android.databinding;

import android.view.View;

import com.evvolor.app.BR;
import com.evvolor.app.R;
import com.evvolor.app.databinding.ActivityPhotosListBinding;
import com.evvolor.app.databinding.FilterImageSlideFragmentBinding;

/**
 * The mapper that the data binding compiler would generate: it joins the two layouts to their
 * binding classes for DataBindingUtil.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 15;

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_photos_list:
                return ActivityPhotosListBinding.bind(view, bindingComponent);
            case R.layout.filter_image_slide_fragment:
                return FilterImageSlideFragmentBinding.bind(view, bindingComponent);
        }
        // Any other layout id gives no binding, including the 0 that getLayoutId returns for an
        // unknown tag.
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Always null, because no layout is mapped for several root views.
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/activity_photos_list_0".equals(tag)) {
            return R.layout.activity_photos_list;
        }
        if ("layout/filter_image_slide_fragment_0".equals(tag)) {
            return R.layout.filter_image_slide_fragment;
        }
        // 0 marks an unknown tag.
        return 0;
    }

    String convertBrIdToString(int id) {
        // For example, id 3 gives "isEurope", while -1 or 6 (one past the six names) gives null.
        if (id < 0 || id >= BR.NAMES.length) {
            return null;
        }
        return BR.NAMES[id];
    }
}
