/*
 * Shows the sections list as the drawer's whole view and keeps the drawer, the checked row and the
 * host activity in step. A tap goes through selectItem, which checks the row, closes the drawer
 * and then gives the host the item's text and position. setUp must run before the drawer can be
 * opened or closed from here. Until then mDrawerLayout is null, so isDrawerOpen returns false and
 * closeDrawer does nothing.
 */
package br.com.renrivo.redepampa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.renrivo.redepampa.R;
import br.com.renrivo.redepampa.model.SourceSetDefinitions;

/**
 * The navigation drawer: a list of SourceSetDefinitions.NAVIGATION_LIST_ITEMS. A picked item is
 * marked, the drawer closes and the host activity is called back.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that hosts the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(NavigationDrawerFragment drawer, String text, int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // NavigationDrawerCallbacks, so a wrong host fails at attach and not on the first tap.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a tap after detach reaches no activity; selectItem checks for null.
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, and it is returned as the fragment's whole
        // view.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The activated row layout keeps the row checked by updateSelectedItem highlighted.
        mDrawerListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, SourceSetDefinitions.NAVIGATION_LIST_ITEMS));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    /**
     * Ties the drawer to the activity's toolbar: the toggle opens and closes it, and the options
     * menu is rebuilt whenever it opens or closes.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // This container view is the drawer that isDrawerOpen and closeDrawer pass to the
        // DrawerLayout, so fragmentId must name the view that holds this fragment.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Brings the toolbar's drawer indicator in line with the drawer's current open or closed
        // state.
        mDrawerToggle.syncState();
    }

    private void selectItem(int position) {
        updateSelectedItem(position);
        closeDrawer();
        if (mCallbacks != null) {
            // position indexes the same array the adapter shows, so the text passed on is the one
            // on the tapped row.
            mCallbacks.onNavigationDrawerItemSelected(this, SourceSetDefinitions.NAVIGATION_LIST_ITEMS[position], position);
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    public void updateSelectedItem(int position) {
        if (mDrawerListView != null) {
            // Has no effect before onCreateView has made the list.
            mDrawerListView.setItemChecked(position, true);
        }
    }
}
