/*
 * Hosts the list of place categories or map types in a slide-out drawer, tied to the action bar
 * home button through an ActionBarDrawerToggle. onCreateView builds the ListView, and the host
 * activity must call setUp after that, which fills the list from resources, marks the starting row
 * and installs the toggle as the drawer listener. A tap selects the row, closes the drawer and
 * forwards the position to the host through NavigationDrawerCallbacks. The position is saved with
 * the instance state, and a shared-preference flag records once the user has opened the drawer.
 */
package com.cyvirel.mrt_map_uk.map;

import android.app.Activity;
import android.app.Fragment;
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

    private ListView drawerList;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    private boolean drawerLearned;    // Whether the user has opened the drawer before; kept in shared preferences.
    /**
     * True when recreated from saved state; it stops setUp from opening the drawer automatically
     * for a first-time user.
     */
    private boolean restored;

    private View drawerView;
    private NavigationDrawerCallbacks callbacks;    // A pointer to the current callbacks instance (the Activity).
    private DrawerAdapter drawerAdapter;
    /**
     * -1 means nothing chosen; setUp sets it to its selectedIndex, or -1 when that is out of range.
     */
    private int currentPosition = -1;

    /**
     * Closes the drawer first, even for a repeated tap. Re-tapping the current row does nothing
     * else, so no callback fires and the same search is not rerun; before setUp creates the
     * adapter no selection is recorded at all.
     */
    private synchronized void selectItem(int position, boolean closeWhenSelected) {

        if ((drawerLayout != null) && (closeWhenSelected)) {
            drawerLayout.closeDrawer(drawerView);
        }

        if (position >= 0) {
            if (position != currentPosition) {

                if (drawerAdapter != null) {

                    currentPosition = position;

                    if (drawerList != null) {
                        drawerList.setSelection(currentPosition);
                        drawerAdapter.setSelectedPosition(currentPosition);
                    }

                    if (callbacks != null) {
                        callbacks.onNavigationDrawerItemSelected(currentPosition);
                    }
                }

            }

        }

    }

    /**
     * Precondition: onCreateView must have run, because drawerList is used directly, and
     * fragmentId must name the drawer view in the activity. Type 2 loads place titles, any other
     * type the map types. An out-of-range selectedIndex, such as MapMain's -1 before any choice,
     * marks no row, so a tap on any row, the first included, sends the callback.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, int type, int selectedIndex, final boolean closeWhenSelected) {

        int i;
        String[] titles;
        if (type == 2) {
            titles = getResources().getStringArray(R.array.places);
        } else {
            titles = getResources().getStringArray(R.array.maptype);
        }

        if (selectedIndex >= 0 && selectedIndex < titles.length) {
            currentPosition = selectedIndex;
        } else {
            currentPosition = -1;
        }

        //加入序號
        for (i = 0; i < titles.length; i++) {
            // Gives each title a 1-based number, e.g. the first title "Bus" becomes "(1)Bus".
            titles[i] = ("(" + (i + 1) + ")" + titles[i]).trim();
        }

        ArrayList<String> arraylist = new ArrayList<String>(Arrays.asList(titles));

        // The type is passed on so the adapter can colour map-type rows.
        drawerAdapter = new DrawerAdapter(getActivity(), arraylist, type);

        drawerList.setAdapter(drawerAdapter);
        drawerAdapter.notifyDataSetChanged();

        drawerView = getActivity().findViewById(fragmentId);

        this.drawerLayout = drawerLayout;
        // set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);



        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(getActivity(),    // host Activity
            this.drawerLayout,                                    // DrawerLayout object
            null,                          /* no toolbar */
            R.string.navigation_drawer_open,                      // "open drawer" description for accessibility
            R.string.navigation_drawer_close) {                   // "close drawer" description for accessibility

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Skipped after detachment, when getActivity() would return null.
                if (!isAdded()) {
                    return;
                }
                getActivity().invalidateOptionsMenu();    // calls onPrepareOptionsMenu()
                syncState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Only the first open writes the flag; apply saves it in the background.
                if (!drawerLearned) {
                    drawerLearned = true;

                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(
                        "navigation_drawer_learned", drawerLearned).apply();
                }

                getActivity().invalidateOptionsMenu();    // calls onPrepareOptionsMenu()
                syncState();

            }
        };


        // Highlights, checks and scrolls to the starting row so it is visible when the drawer
        // shows.
        if (currentPosition >= 0) {
            if (selectedIndex < titles.length) {

                drawerAdapter.setSelectedPosition(currentPosition);

                drawerList.setItemChecked(currentPosition, true);
                drawerList.setSelection(currentPosition);
                drawerList.smoothScrollToPosition(currentPosition);
            }
        }

        // A user who has never opened the drawer, on a fresh start, sees it opened right away.
        if (((!closeWhenSelected) || (currentPosition < 0))) {
            if ((!drawerLearned) && (!restored)) {
                this.drawerLayout.openDrawer(drawerView);
            }
        }

        // Posted so it runs after the layout pass: with closeWhenSelected and a selection the
        // drawer closes, otherwise it opens, then the toggle's indicator is synced to the result.
        // MapMain passes false, so its drawer ends open.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                if ((closeWhenSelected) && (currentPosition >= 0)) {
                    closeDrawer();
                } else {
                    openDrawer();
                }
                drawerToggle.syncState();
            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    public boolean isDrawerOpen() {
        // False before setUp supplies the DrawerLayout.
        return this.drawerLayout != null && this.drawerLayout.isDrawerOpen(drawerView);
    }

    public void openDrawer() {
        if (this.drawerLayout != null)
            this.drawerLayout.openDrawer(drawerView);
    }

    public void closeDrawer() {
        if (this.drawerLayout != null)
            this.drawerLayout.closeDrawer(drawerView);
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
            // Fails at attach time when the host activity does not implement the callback
            // interface.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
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

        // read in the flag that indicates whether or not the user has demonstrated awareness of the
        // drawer.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            // Marks the fragment as restored, which stops the first-time automatic open in setUp.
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
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps always close the drawer.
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
        // Before setUp there is no toggle, so the item is left for the activity to handle.
        if (drawerToggle == null) {
            return false;
        }

        // The toggle consumes home taps to open or close the drawer; anything else goes to the
        // default handling.
        return (!drawerToggle.onOptionsItemSelected(item)) ? super.onOptionsItemSelected(item) : true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putInt("selected_navigation_drawer_position", currentPosition);
    }

    public interface NavigationDrawerCallbacks {

        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);

    }

}
