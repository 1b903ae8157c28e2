// Stand-in for the view-binding interface (com.android.databinding:viewbinding), which is not served;
// the served ViewDataBinding of databinding 9.3.2 implements it.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {

    View getRoot();
}
