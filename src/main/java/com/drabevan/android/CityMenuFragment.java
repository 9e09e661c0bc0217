/*
 * Builds a side menu list from three parallel resource arrays (titles, ids, icon names), one row
 * per entry, and sets each row's click by its id. One id finishes the hosting activity, one opens
 * SettingsActivity, and ids 0 to 6 plus MENU_ID_FAVORITES ask the hosting CityActivity to filter
 * its results. The adapter picks one of three row layouts per id. onActivityCreated fills the
 * adapter once the activity exists, because it reads resources and passes the activity as the
 * adapter's context.
 */
package com.drabevan.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CityMenuFragment extends ListFragment {

    /**
     * Passed to filterResultsById unchanged and accepted as a filter id next to 0 to 6.
     */
    public static final int MENU_ID_FAVORITES = -2;

    private class CityMenuItem {
        public String title;
        public int menuId;
        public String iconRes;

        public CityMenuItem(String title, int menuId, String icon) {
            this.title = title;
            this.menuId = menuId;
            // The drawable prefix supplies the resource type, since getView calls getIdentifier
            // with a null type.
            iconRes = "@drawable/" + icon;
        }
    }

    public class CityMenuAdapter extends ArrayAdapter<CityMenuItem> {

        public CityMenuAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so listeners
            // and fonts are set again for each row shown.
            CityMenuItem item = getItem(position);
            final int id = item.menuId;
            View view = null;

            // A row with id -5 gets the back layout and closes the hosting activity with a slide
            // animation.
            if (id == -5) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.city_menu_back, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            }else if (id == -4 || id == -3) {
                // Ids -4 and -3 share the inverse layout; every other id gets the normal row
                // layout.
                view = LayoutInflater.from(getContext()).inflate(R.layout.city_menu_row_inverse, null);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.city_menu_row, null);
            }

            if (id == -3) {
                // Request code 500 is the same one the list adapter uses for its detail screens.
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), SettingsActivity.class);
                        startActivityForResult(i, 500);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            } else if ((id >= 0 && id <= 6) || id == MENU_ID_FAVORITES) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cast needs the fragment to sit in a CityActivity, or the click
                        // throws ClassCastException.
                        CityActivity a = (CityActivity) getActivity();
                        // Id 0 is sent as -1, and the other ids pass as they are: the row with id
                        // 0 calls filterResultsById(-1), and the favorites row calls
                        // filterResultsById(-2).
                        a.filterResultsById(id == 0 ? -1 : id);
                    }
                });
            }

            TextView mTitle = (TextView) view.findViewById(R.id.row_title);
            mTitle.setText(item.title);
            // The font is read from assets again on each getView call.
            Typeface tf = Typeface.createFromAsset(LALApplication.getContext().getAssets(), "fonts/CoconOT-Regular.otf");
            mTitle.setTypeface(tf);

            // The back row does no icon lookup; every other layout must contain row_icon. If no
            // drawable matches the name, getIdentifier returns 0.
            if (item.menuId != -5) {
                ImageView iconView = (ImageView) view.findViewById(R.id.row_icon);
                int resId = getResources().getIdentifier(item.iconRes, null, LALApplication.PACKAGE_NAME);
                iconView.setImageResource(resId);
            }

            if (item.menuId == -4) {
                // Runs after the title and icon are filled. The row root must be a LinearLayout
                // with at least three children, or the cast or the removal throws.
                LinearLayout ll = (LinearLayout) view;
                ll.removeViewAt(2); // drop the row's third child view
            }

            return view;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.city_menu, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CityMenuAdapter adapter = new CityMenuAdapter(getActivity());

        // The arrays are matched by index, and the loop runs to the titles' length. The id and
        // icon arrays need at least that many entries, or a missing one throws
        // ArrayIndexOutOfBoundsException.
        String[] menuTitleArray = getResources().getStringArray(R.array.place_types_in_menu);
        int[] menuIdArray = getResources().getIntArray(R.array.place_type_ids_in_menu);
        String[] menuImageArray = getResources().getStringArray(R.array.place_type_icons_in_menu);

        for (int i = 0; i < menuTitleArray.length; i++) {
            adapter.add(new CityMenuItem(menuTitleArray[i], menuIdArray[i], menuImageArray[i]));
        }

        setListAdapter(adapter);
    }

}
