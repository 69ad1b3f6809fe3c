/*
 * Queues the callbacks that ask for the activity while the fragment is detached, and runs them
 * from onAttach in the order they were queued.
 */
package com.talderex.photocrafter.Activity;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs code that needs the host activity: at once while attached, else when it attaches next.
 */
public class BaseFragment extends Fragment {

    private final List<ActivityCallback> pending = new ArrayList<>();

    public void getAvailableActivity(ActivityCallback callback) {
        Activity activity = getActivity();
        if (activity != null)
            callback.onActivityAvailable(activity);
        else
            synchronized (pending) {
                pending.add(callback);
            }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        List<ActivityCallback> callbacks;
        synchronized (pending) {
            // Copies and clears under the lock, then runs the callbacks outside it. A callback
            // that queues again or blocks therefore neither holds the lock nor changes the list
            // being iterated.
            callbacks = new ArrayList<>(pending);
            pending.clear();
        }
        for (ActivityCallback callback : callbacks)
            callback.onActivityAvailable(requireActivity());
    }

    public interface ActivityCallback {
        void onActivityAvailable(Activity activity);
    }
}
