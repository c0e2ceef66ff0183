/*
 * Shows one fragment at a time in a container, switching by tag string. addTab only records a tab
 * and detaches any fragment of that tag restored by the system. onTabChanged detaches the current
 * tab's fragment and then attaches the chosen one, creating it on its first selection.
 */
package com.bradavan.draglayout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.LinkedHashMap;
import java.util.Map;

/** Tabs of fragments in one container: the selected tab's fragment is attached, the others detached. */
public class FragmentManager {
    private final FragmentActivity activity;
    private final int containerId;
    /**
     * Insertion-ordered; adding the same tag again replaces the earlier entry.
     */
    private final Map<String, Tab> tabs = new LinkedHashMap<>();
    private Tab current;

    private static class Tab {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        Tab(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public FragmentManager(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public void addTab(String tag, Class<?> clss, Bundle args) {
        Tab tab = new Tab(tag, clss, args);
        // After the activity is recreated, the fragment of this tag may already exist; it is
        // detached so that only the selected tab shows.
        tab.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (tab.fragment != null && !tab.fragment.isDetached()) {
            activity.getSupportFragmentManager().beginTransaction().detach(tab.fragment).commitAllowingStateLoss();
        }
        tabs.put(tag, tab);
    }

    public void onTabChanged(String tag) {
        Tab tab = tabs.get(tag);
        // Unknown tags and reselecting the current tab do nothing.
        if (tab == null || tab == current) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (current != null && current.fragment != null) {
            ft.detach(current.fragment);
        }
        // Creates the fragment lazily on first selection; afterwards attach reuses the same
        // instance.
        if (tab.fragment == null) {
            tab.fragment = Fragment.instantiate(activity, tab.clss.getName(), tab.args);
            ft.add(containerId, tab.fragment, tab.tag);
        } else {
            ft.attach(tab.fragment);
        }
        current = tab;
        // Allows switching after state was saved without throwing, though such a change may be
        // lost on restore.
        ft.commitAllowingStateLoss();
    }
}
