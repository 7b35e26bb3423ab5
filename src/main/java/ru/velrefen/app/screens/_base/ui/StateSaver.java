package ru.velrefen.app.screens._base.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps objects (controllers) across the recreation of an activity or fragment, keyed by tag.
 * They live in a retained fragment without a view in the given FragmentManager, so they last as
 * long as its host does, configuration changes included.
 */
public class StateSaver<T> {

    private static final String HOLDER_TAG = StateSaver.class.getName();

    /**
     * Holders added but not yet attached: the add is committed asynchronously, so a second
     * StateSaver made before it runs must find the same holder.
     */
    private static final Map<FragmentManager, HolderFragment> pendingHolders = new WeakHashMap<>();

    private final HolderFragment holder;

    public StateSaver(FragmentManager fragmentManager) {
        HolderFragment found = (HolderFragment) fragmentManager.findFragmentByTag(HOLDER_TAG);
        if (found == null) {
            found = pendingHolders.get(fragmentManager);
        }
        if (found == null) {
            found = new HolderFragment();
            pendingHolders.put(fragmentManager, found);
            try {
                fragmentManager.beginTransaction().add(found, HOLDER_TAG).commitAllowingStateLoss();
            } catch (IllegalStateException ignored) {
                // The host is already destroyed; the holder then only lives as long as this object.
            }
        }
        holder = found;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public T get(String tag) {
        return (T) holder.values.get(tag);
    }

    public void put(String tag, T value) {
        holder.values.put(tag, value);
    }

    /**
     * Retained fragment without a view that holds the saved objects.
     */
    public static class HolderFragment extends Fragment {

        final Map<String, Object> values = new HashMap<>();

        @Override
        @SuppressWarnings("deprecation")
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            pendingHolders.values().remove(this);
        }
    }
}
