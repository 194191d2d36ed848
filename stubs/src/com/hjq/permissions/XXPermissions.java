/*
 * Stand-in for XXPermissions (com.hjq.permissions, com.github.getActivity:XXPermissions), which no registry serves.
 * Written from the calls Q5 makes: it checks permissions with ContextCompat and asks the host activity for the
 * missing ones (through a headless fragment that receives the answer), then reports granted and denied ones.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private static final int REQUEST_CODE = 1025;

    private static boolean checkMode;

    private final Context context;
    private final Fragment fragment;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context, null);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.getActivity(), fragment);
    }

    /** Whether requests are checked against the manifest (debugging aid of the library). */
    public static void setCheckMode(boolean enabled) {
        // The flag is only stored here and never read, unlike XXPermissions, whose check mode
        // validates requests, such as permissions missing from the manifest, and throws.
        checkMode = enabled;
    }

    public XXPermissions permission(String... permissions) {
        for (String permission : permissions) {
            if (permission != null && !this.permissions.contains(permission)) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> requested = new ArrayList<>(permissions);
        List<String> denied = getDenied(context, requested);
        if (denied.isEmpty()) {
            if (callback != null) {
                callback.onGranted(requested, true);
            }
            return;
        }
        FragmentManager manager = null;
        if (fragment != null && fragment.isAdded()) {
            manager = fragment.getChildFragmentManager();
        } else {
            Activity activity = findActivity(context);
            if (activity instanceof FragmentActivity) {
                manager = ((FragmentActivity) activity).getSupportFragmentManager();
            } else if (activity != null) {
                // No fragment host to receive the answer: ask, and report what stands now.
                ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
                // With an Activity that is not a FragmentActivity, this stub reports the state
                // right after asking, before the user answers, unlike XXPermissions, which calls
                // back with the answer.
                report(activity, requested, callback);
                return;
            }
        }
        if (manager == null) {
            report(context, requested, callback);
            return;
        }
        PermissionFragment request = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(PermissionFragment.KEY_PERMISSIONS, new ArrayList<>(denied));
        request.setArguments(args);
        request.requested = requested;
        request.callback = callback;
        manager.beginTransaction().add(request, PermissionFragment.class.getName()).commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String... permissions) {
        return getDenied(context, Arrays.asList(permissions)).isEmpty();
    }

    public static boolean isGranted(Context context, String[]... permissions) {
        return getDenied(context, permissions).isEmpty();
    }

    public static List<String> getDenied(Context context, String[]... permissions) {
        List<String> all = new ArrayList<>();
        for (String[] group : permissions) {
            all.addAll(Arrays.asList(group));
        }
        return getDenied(context, all);
    }

    private static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Every permission is checked here as a runtime one, unlike XXPermissions, which
            // handles special permissions such as overlay or all-files access through their
            // settings pages.
            if (permission != null
                    && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Tells the callback which of the requested permissions are granted and which are denied now. */
    static void report(Context context, List<String> requested, OnPermissionCallback callback) {
        if (callback == null || context == null) {
            return;
        }
        List<String> denied = getDenied(context, requested);
        List<String> granted = new ArrayList<>(requested);
        granted.removeAll(denied);
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            Activity activity = findActivity(context);
            boolean never = false;
            if (activity != null) {
                for (String permission : denied) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        never = true;
                        break;
                    }
                }
            }
            callback.onDenied(denied, never);
        }
    }

    /** Headless fragment that asks for the permissions and receives the answer. */
    public static final class PermissionFragment extends Fragment {
        static final String KEY_PERMISSIONS = "permissions";

        List<String> requested;
        OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ArrayList<String> permissions = getArguments() == null ? null
                    : getArguments().getStringArrayList(KEY_PERMISSIONS);
            if (permissions == null || permissions.isEmpty() || requested == null) {
                remove();
                return;
            }
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            report(getContext(), requested, callback);
            remove();
        }

        private void remove() {
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
