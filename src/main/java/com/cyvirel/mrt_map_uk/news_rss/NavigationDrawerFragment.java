/*
 * Manages a drawer listing one numbered entry per keyword set of a feed type. The hosting activity
 * must implement NavigationDrawerCallbacks; onAttach casts to it, and selectItem reports each new
 * choice through it. onCreateView must already have created drawerList before the activity calls
 * setUp, which fills the list and wires the DrawerLayout and the toggle. The first time the drawer
 * is opened, the "navigation_drawer_learned" preference is written so that later setups stop
 * opening it automatically.
 */
package com.cyvirel.mrt_map_uk.news_rss;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvirel.mrt_map_uk.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Set in onAttach and nulled in onDetach, so a selection made while detached updates the list
     * but reports nothing.
     */
    private NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private View drawerView;
    /**
     * Read from default preferences in onCreate and set to true permanently on the first drawer
     * open.
     */
    private boolean drawerLearned;
    /**
     * True only when onCreate received saved state. It blocks the automatic opening in setUp.
     */
    private boolean restored;
    /**
     * Holds the index of the checked entry. onCreate may restore it, but setUp always reassigns it
     * from selIndex.
     */
    private int currentPosition = 0;
    private MenuListAdapter drawerAdapter;
    private int itemType = -1;

    /**
     * Closes the drawer first when force is set, even if the tap lands on the current entry. A
     * repeat or negative position then stops without any callback.
     */
    private synchronized void selectItem(int position, boolean force) {
        if (drawerLayout != null && force)
            drawerLayout.closeDrawer(drawerView);

        if (position >= 0 && position != currentPosition && drawerAdapter != null) {
            // The new position is stored before the callback, so a nested selection of the same
            // entry is ignored.
            currentPosition = position;

            if (drawerList != null) {
                drawerList.setSelection(currentPosition);

                drawerAdapter.setSelectedPosition(currentPosition);
            }

            if (callbacks != null)
                callbacks.onNavigationDrawerItemSelected(currentPosition);
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer
     * interactions.
     *
     * @param fragmentId The android:id of this fragment in its
     *                   activity's layout.
     * @param drawer     DrawerLayout object.
     * @param closeFirst True closes the drawer once it is set up, false opens it.
     */
    public void setUp(Activity activity, int fragmentId, DrawerLayout drawer, int type, int selIndex, final boolean closeFirst) {
        itemType = type;

        NewsCache.loadKeywords(activity, itemType);

        // The array is sized from NewsCache.keywords, which loadKeywords must fill on the line
        // above.
        String[] titlelist = new String[NewsCache.keywords.length];

        // An out-of-range index falls back to the first entry, so currentPosition stays within the
        // list.
        if (selIndex >= 0 && selIndex < titlelist.length)
            currentPosition = selIndex;
        else
            currentPosition = 0;

        if (NewsCache.keywords != null) {
            String[] defineKeywords = NewsCache.defineKeywords;
            String[] localKeywords = NewsCache.localKeywords;

            for (int i = 0; i < titlelist.length; i++) {
                String keywords;

                // A local keyword is used only when the local and defined arrays have the same
                // length and the local entry is non-null. Otherwise the defined keyword is used.
                if (localKeywords != null && localKeywords.length == defineKeywords.length
                        && i < localKeywords.length && localKeywords[i] != null) {
                    keywords = localKeywords[i].contains(";") ? localKeywords[i].split(";")[0] : localKeywords[i];
                } else {
                    keywords = defineKeywords != null && defineKeywords[i].length() >= 1 && defineKeywords[i].contains(";")
                            ? defineKeywords[i].split(";")[0] : defineKeywords[i];
                }

                // Only the first ';' segment is kept and the entry is numbered from 1, so
                // "Tube+strike;London" at index 0 becomes "(1)Tube strike".
                titlelist[i] = "(" + (i + 1) + ")" + keywords;
                titlelist[i] = titlelist[i].replaceAll("\\+", " ");// replace plus signs with spaces
            }
        }


        ArrayList<String> menulist = new ArrayList<String>(Arrays.asList(titlelist));

        drawerAdapter = new MenuListAdapter(getActivity(), menulist, type);
        // drawerList comes from onCreateView; calling setUp before that view exists would fail
        // here.
        drawerList.setAdapter(drawerAdapter);
        drawerAdapter.notifyDataSetChanged();

        drawerView = getActivity().findViewById(fragmentId);
        drawerLayout = drawer;

        // shadow over the main content while the drawer is open
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(), drawerLayout, null,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // The drawer can close after the fragment has been removed, and getActivity would
                // then return null.
                if (!isAdded())
                    return;

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                syncState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Written once, on the first open. Later setups read it in onCreate and skip the
                // automatic opening.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(
                            "navigation_drawer_learned", drawerLearned).apply();
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                syncState();
            }
        };

        // Marks the chosen entry checked and scrolls it into view without calling selectItem, so
        // the callback is not fired during setup.
        if (currentPosition >= 0) {
            drawerAdapter.setSelectedPosition(currentPosition);
            drawerList.setItemChecked(currentPosition, true);

            drawerList.setSelection(currentPosition);
            drawerList.smoothScrollToPosition(currentPosition);
        }

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if ((!closeFirst || currentPosition < 0) && !drawerLearned && !restored) {
            drawerLayout.openDrawer(drawerView);
        }

        // Defer code dependent on restoration of previous instance state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                if (closeFirst)
                    closeDrawer();
                else
                    openDrawer();

                drawerToggle.syncState();
            }
        });

        drawerLayout.setDrawerListener(drawerToggle);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    public void openDrawer() {
        if (drawerLayout != null)
            drawerLayout.openDrawer(drawerView);
    }

    public void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // A host that does not implement the callbacks fails on attach with a clearer message
            // than a later cast would give.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forward the new configuration the drawer toggle component.
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness
        // of the drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false, so a first launch can still open the drawer automatically.
        drawerLearned = sp.getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            // The position saved in onSaveInstanceState is read back here under the same key.
            currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            restored = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position, true);
            }
        });

        return drawerList;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle == null)
            return false;

        // The toggle consumes the up-arrow click first. While setUp has not yet run, every item is
        // reported as unhandled.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("selected_navigation_drawer_position", currentPosition);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
