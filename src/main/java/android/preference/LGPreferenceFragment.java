/*
 * A preference fragment that can take its preference XML, layouts and theme from another installed
 * package, and can put one extra view into a breadcrumb container in the host window. In onCreate,
 * the package comes from the "arg_package_name" argument. Inside com.android.settings it falls
 * back to a name cut from the fragment's class name. createPackageContext turns that package into
 * a themed context kept in mPackageContext. When set, addPreferencesFromResource and
 * onGetLayoutInflater use it instead of the activity. setPackageContext sets the context early and
 * writes the package into the arguments, so it survives recreation and isRemoteFragment reports
 * true.
 */
package android.preference;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lge.R;

public class LGPreferenceFragment extends PreferenceFragment {
    private static String TAG = LGPreferenceFragment.class.getSimpleName();
    /**
     * Null means resources come from the host activity; onCreate only fills it while still null,
     * so a value from setPackageContext is kept.
     */
    private Context mPackageContext = null;

    public LGPreferenceFragment() {
    }

    private Context createPackageContext(final Context context, String packageName) {
        try {
            // CONTEXT_INCLUDE_CODE loads the other package's classes so its preference and view
            // types can be inflated; CONTEXT_IGNORE_SECURITY allows this across package
            // signatures.
            Context packageContext = context.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            final int themeResId = context.getThemeResId();
            Context themedContext = new ContextThemeWrapper(packageContext, themeResId) {
                @Override
                public Object getSystemService(String name) {
                    // Window manager lookups go to the original context so windows opened from
                    // inflated views are attached through the host.
                    if (name.equals("window")) {
                        return context.getSystemService(name);
                    }
                    return super.getSystemService(name);
                }

                @Override
                public void startActivity(Intent intent) {
                    // Activity launches go through the original context rather than the package
                    // context.
                    context.startActivity(intent);
                }
            };
            themedContext.setTheme(R.style.Theme_LGE_White);
            return themedContext;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package becomes an unchecked exception, so callers never continue with a
            // null package context.
            throw new Fragment.InstantiationException("Unable to create package context for " + packageName + ": make sure the package is installed", e);
        }
    }

    // Package name is the class name cut at its third dot.
    private String getPackageName() {
        String name = getClass().getName();
        byte[] bytes = name.getBytes();
        int dotCount = 0;
        // Example: "com.example.app.ui.MainFragment" reaches its third dot after "app" and yields
        // "com.example.app"; a name with fewer than three dots is returned whole.
        for (int index = 0; index < bytes.length; index++) {
            if (bytes[index] == '.') {
                dotCount++;
                if (dotCount == 3) {
                    name = name.substring(0, index);
                    break;
                }
            }
        }
        Log.d(TAG, "getPackageName(), packageName=" + name);
        return name;
    }

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        // The preference manager exists only after PreferenceFragment.onCreate has run.
        if (getPreferenceManager() == null) {
            throw new RuntimeException(TAG + ":This should be called after super.onCreate.");
        } else if (this.mPackageContext != null) {
            // Passing the current screen as root merges the new preferences into it instead of
            // replacing it.
            setPreferenceScreen(getPreferenceManager().inflateFromResource(this.mPackageContext, preferencesResId, getPreferenceScreen()));
        } else {
            super.addPreferencesFromResource(preferencesResId);
        }
    }

    public void addViewToBreadCrumb(View view) {
        addViewToBreadCrumb(view, null);
    }

    public void addViewToBreadCrumb(View view, RelativeLayout.LayoutParams layoutParams) {
        if (view == null) {
            Log.d(TAG, "addViewToBreadCrumb:view is null");
            return;
        }
        ViewGroup viewGroup = (ViewGroup) getActivity().getWindow().getDecorView().findViewWithTag("tag_settings_breadcrumb_extra");
        if (viewGroup == null) {
            Log.d(TAG, "addViewToBreadCrumb:parentView is null");
            return;
        }
        if (layoutParams == null) {
            // Default placement: content width, full height, aligned to the end and centred
            // vertically.
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // The "myView" tag is how removeViewFromBreadCrumb later finds this view.
        view.setTag("myView");
        // Detaches the view first, since ViewGroup.addView throws when the child already has a
        // parent.
        ViewGroup oldParent = (ViewGroup) view.getParent();
        if (oldParent != null) {
            oldParent.removeView(view);
        }
        // Drops any earlier tagged view, so at most one sits in the container; that call hides the
        // container, and the next line shows it again.
        removeViewFromBreadCrumb();
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.addView(view, layoutParams);
    }

    protected Context getContextForResources() {
        return this.mPackageContext != null ? this.mPackageContext : getActivity();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        if (this.mPackageContext != null) {
            LayoutInflater inflater = LayoutInflater.from(this.mPackageContext);
            // Keeps the activity as the inflater's private factory so its view creation hooks
            // still apply to remote layouts.
            inflater.setPrivateFactory(getActivity());
            return inflater;
        }
        return super.onGetLayoutInflater(savedInstanceState);
    }

    public Context getPackageContext() {
        return this.mPackageContext != null ? this.mPackageContext : getActivity();
    }

    public boolean isRemoteFragment() {
        Bundle arguments = getArguments();
        return (arguments == null || arguments.getString("arg_package_name") == null) ? false : true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String packageName = arguments.getString("arg_package_name");
            if (this.mPackageContext == null && packageName != null) {
                this.mPackageContext = createPackageContext(getActivity(), packageName);
            }
        }
        // Inside the settings app, a fragment without a package argument still loads resources
        // from the package derived from its class name.
        if (getActivity().getPackageName().equals("com.android.settings") && this.mPackageContext == null) {
            this.mPackageContext = createPackageContext(getActivity(), getPackageName());
        }
    }

    public void removeViewFromBreadCrumb() {
        ViewGroup viewGroup = (ViewGroup) getActivity().getWindow().getDecorView().findViewWithTag("tag_settings_breadcrumb_extra");
        if (viewGroup == null) {
            Log.d(TAG, "removeViewFromBreadCrumb:parentView is null.");
            return;
        }
        View view = viewGroup.findViewWithTag("myView");
        if (view != null) {
            Log.d(TAG, "removeViewFromBreadCrumb:view is removed.");
            if (viewGroup != null) {
                // The container is hidden only when a tagged view was found and removed.
                viewGroup.setVisibility(View.GONE);
                viewGroup.removeView(view);
            }
        }
    }

    public void setPackageContext(Context context, String packageName, Bundle bundle) {
        this.mPackageContext = createPackageContext(context, packageName);
        // The caller's bundle becomes the arguments first; if it is null, a new Bundle takes its
        // place below.
        setArguments(bundle);
        if (this.mPackageContext != null) {
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            }
            // Records the resolved package so that after recreation onCreate rebuilds the same
            // context and isRemoteFragment returns true.
            arguments.putString("arg_package_name", this.mPackageContext.getPackageName());
            setArguments(arguments);
        }
    }
}
