/*
 * View binding for the ui_web_view layout: inflate builds the DrawerLayout root, and the
 * constructor looks up the toolbar and navigation view inside it once, so callers reach them as
 * final fields. The nested class wraps the app bar's toolbar.
 */
package databinding;

import android.view.LayoutInflater;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ralvomex.ep2pm.R;

public final class UiWebViewBinding {
    public final DrawerLayout drawerLayout;
    public final AppBarUiWebViewBinding appBar;
    public final NavigationView navView;

    private UiWebViewBinding(DrawerLayout root) {
        drawerLayout = root;
        appBar = new AppBarUiWebViewBinding(root.findViewById(R.id.toolbar));
        navView = root.findViewById(R.id.nav_view);
    }

    public static UiWebViewBinding inflate(LayoutInflater inflater) {
        // The cast holds only while the layout's root element is a DrawerLayout; no parent is
        // given, so the caller attaches the root itself.
        return new UiWebViewBinding((DrawerLayout) inflater.inflate(R.layout.ui_web_view, null, false));
    }

    public DrawerLayout getRoot() {
        return drawerLayout;
    }

    public static final class AppBarUiWebViewBinding {
        public final Toolbar toolbar;

        AppBarUiWebViewBinding(Toolbar toolbar) {
            this.toolbar = toolbar;
        }
    }
}
