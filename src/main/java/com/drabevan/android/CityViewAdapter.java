/*
 * Feeds a sticky-header list of one city's places, with the row kind chosen only by position: 0 is
 * a map, 1 is an open/closed selector, and 2 onward are place rows. Each place row has a header
 * keyed by placeId that shows the name, type, open state and a distance that updates when a
 * location comes in. A place with placeId of 0 or less gets an empty header. The map is created
 * once, when the map row is inflated and the city has all tiles. updateMap adds its markers, and
 * close releases it so the next bind rebuilds the map row. Row and header clicks open
 * PlaceDetailActivity, and author clicks open AuthorDetailActivity, both with request code 500 and
 * a slide animation.
 */
package com.drabevan.android;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.drabevan.android.helpers.MapViewHolder;
import com.drabevan.android.helpers.MyLocation;
import com.drabevan.android.helpers.Place;
import com.drabevan.android.helpers.PlaceFilter;
import com.drabevan.android.helpers.PlaceType;
import com.makeramen.segmented.SegmentedRadioGroup;
import com.nutiteq.log.Log;

class CityViewAdapter extends ArrayAdapter<Place> implements StickyListHeadersAdapter {

    public class HeaderViewHolder {
        public TextView title;
    }

    /**
     * Child views of a place row, stored as the row's tag. Map and selector rows get no tag from
     * inflateView.
     */
    public class ViewHolder {
        public TextView slogan;
        public ImageView img;
        public TextView desc;
        public ImageView authorImg;
        public TextView author;
        public RelativeLayout authorLayout;
        public CheckBox isFavorite;
    }

    private LayoutInflater       inflater;
    private int                  resource;
    private City                 city;
    private MyLocation           myLocation;
    private Activity             activity;
    /**
     * Stays null until a map row is inflated with all tiles present, and close() sets it back to
     * null.
     */
    private MapViewHolder        mapViewHolder  = null;
    private PlaceFilter filter;

    private final static int TYPE_MAP           = 0;
    private final static int TYPE_NOW_OPEN_VIEW = 1;
    private final static int TYPE_LISTITEM      = 2;

    /**
     * Depends only on position, never on the item. Position 0 gives TYPE_MAP, 1 gives
     * TYPE_NOW_OPEN_VIEW, and 5 gives TYPE_LISTITEM.
     */
    @Override
    public int getItemViewType(int position) {
        int type = TYPE_MAP;
        if (position == 0) {
            type = TYPE_MAP;
        } else if (position == 1) {
            type = TYPE_NOW_OPEN_VIEW;
        } else {
            type = TYPE_LISTITEM;
        }
        return type;
    }

    public int getViewTypeCount() {
        // Must match the three type constants so the list recycles each row kind separately.
        return 3;
    }

    public CityViewAdapter(Activity act, City city, int resource, PlaceFilter filter) {
        // Resource 0 is unused because getView inflates its own layouts.
        super(LALApplication.getContext(), 0);
        this.resource = resource;
        this.city = city;
        this.activity = act;
        this.filter = filter;
        this.inflater = LayoutInflater.from(LALApplication.getContext());
        // One MyLocation serves every header's location request.
        this.myLocation = new MyLocation();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Place place = this.getItem(position);
        ViewHolder holder = null;

        // A closed map is rebuilt in a new map row, not in the recycled one.
        if (convertView == null || (getItemViewType(position) == TYPE_MAP && mapViewHolder == null)) {
            // inflateView cannot hand back the holder through its parameter, so the holder is read
            // from the new view's tag.
            convertView = inflateView(position, convertView, holder);
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (getItemViewType(position) == TYPE_LISTITEM) {

            // The listener is set again on each bind, so a recycled row opens its current place
            // and not the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.debug("onclick content");
                    openPlace(place);
                }
            });
        }

        // Only place rows have a holder, so this block never runs for the map or selector rows.
        if (holder != null) {

            holder.authorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(LALApplication.getContext(), AuthorDetailActivity.class);
                    i.putExtra("cityId", city.cityId());
                    // place.author must be non-null to reach this listener, since the layout is
                    // hidden otherwise.
                    i.putExtra("authorId", place.author.id);
                    activity.startActivityForResult(i, 500);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            // Hidden before the new images are requested, so a recycled row does not keep the
            // previous place's or author's picture.
            holder.img.setVisibility(View.GONE);
            holder.authorImg.setVisibility(View.GONE);

            holder.slogan.setText(place.shortDescription);

            // The city id is passed as a string.
            place.getPlaceImage(holder.img, city.cityId() + "");

            // prefer the love reason, fall back to the visit reason
            holder.desc.setText(place.loveReason.length() > 0 ? place.loveReason : place.visitReason);

            // A place whose author is not linked to this city shows no author.
            holder.authorLayout.setVisibility(place.author != null ? View.VISIBLE : View.GONE);
            if (place.author != null) {
                holder.author.setText(place.author.name);

                place.author.getAuthorSmallImage(holder.authorImg);
            }

            // The city binds the checkbox to this place's favorite state.
            city.setupFavoriteCheckbox(holder.isFavorite, place);

        }

        return convertView;
    }

    /**
     * Assigning to holder here does not reach the caller, who reads the tag instead. convertView
     * is replaced with a new view for every type.
     */
    private View inflateView(int position, View convertView, ViewHolder holder) {
        switch (getItemViewType(position)) {
        case TYPE_MAP:
            convertView = inflater.inflate(R.layout.map, null);
            LinearLayout mapParent = (LinearLayout) convertView.findViewById(R.id.mapRow);
            // The map is built at most once while mapViewHolder is set. Without all tiles, the row
            // is inflated with no map in it.
            if (mapViewHolder == null && city.hasAllMapTiles()) {
                mapViewHolder = new MapViewHolder();
                mapViewHolder.initMapView(activity, city, mapParent, null, filter);
                // Markers are added right after the map is set up, so it shows places without
                // waiting for a later updateMap call.
                updateMap();
            }
            break;
        case TYPE_NOW_OPEN_VIEW:
            convertView = inflater.inflate(R.layout.city_list_selector, null);
            SegmentedRadioGroup showOpen = (SegmentedRadioGroup) convertView.findViewById(R.id.segment_text);
            showOpen.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    ((CityActivity) activity).filterResultsByShowClosed(checkedId == R.id.button_two);
                }
            });
            break;
        case TYPE_LISTITEM:
            holder = new ViewHolder();
            convertView = inflater.inflate(resource, null);
            holder.slogan = (TextView) convertView.findViewById(R.id.placeSlogan);
            holder.img = (ImageView) convertView.findViewById(R.id.placeImg);
            holder.desc = (TextView) convertView.findViewById(R.id.placeDesc);
            holder.authorImg = (ImageView) convertView.findViewById(R.id.placeAuthorImg);
            holder.author = (TextView) convertView.findViewById(R.id.placeAdvisedBy);
            holder.authorLayout = (RelativeLayout) convertView.findViewById(R.id.placeAuthorLayout);
            holder.isFavorite = (CheckBox) convertView.findViewById(R.id.favoritesCheckbox);
            convertView.setTag(holder);
            break;
        }
        return convertView;
    }

    /**
     * Opens the place's screen, from its row or its header.
     */
    void openPlace(Place place) {
        Intent i = new Intent(LALApplication.getContext(), PlaceDetailActivity.class);
        i.putExtra("cityId", city.cityId());
        i.putExtra("placeId", place.placeId);
        activity.startActivityForResult(i, 500);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * convertView is ignored, so a new header is inflated on every call and each one starts its
     * own location request.
     */
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        final Place place = getItem(position);
        View headerView = null;
        if (place.placeId > 0) {
            headerView = inflater.inflate(R.layout.city_list_item_header, parent, false);

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.debug("onclick header");
                    openPlace(place);
                }
            });

            TextView title = (TextView) headerView.findViewById(R.id.placeDetailName);
            title.setText(place.name);

            ImageView placeTypeIcon = (ImageView) headerView.findViewById(R.id.placeTypeImg);
            PlaceType type = place.currentType();
            placeTypeIcon.setImageResource(type.smallIconImageName());
            TextView placeTypeName = (TextView) headerView.findViewById(R.id.place_type_name);
            placeTypeName.setText(type.name);
            // The place type supplies a color resource id, which is resolved here.
            placeTypeName.setTextColor(activity.getResources().getColor(type.getColor()));

            ImageView openIcon = (ImageView) headerView.findViewById(R.id.open_close_icon);
            openIcon.setImageResource(place.isOpen() ? R.drawable.open_smallicon_2x : R.drawable.closed_smallicon_2x);

            final TextView placeDistance = (TextView) headerView.findViewById(R.id.placeDistance);
            // The distance to the last known location shows first and is replaced when gotLocation
            // runs.
            placeDistance.setText(place.getDistanceToLastLocation());
            
            MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                @Override
                public void gotLocation(final Location loc) {
                    // The text is changed on the UI thread because views may only be touched
                    // there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loc != null) {
                                placeDistance.setText(place.getDistanceToLocation(loc));
                            } else {
                                Log.debug("Failed to get location.");
                                // Without a location the distance text is cleared, so the
                                // last-location value is not left showing.
                                placeDistance.setText("");
                            }
                        }
                    });
                }
            };

            myLocation.getLocation(activity, locationResult);

        } else {
            // empty placeholder header for rows without a place
            headerView = new FrameLayout(getContext());
            // An empty frame keeps the list's header API satisfied for rows with no place.
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return headerView;
    }

    @Override
    public long getHeaderId(int position) {
        Place place = getItem(position);
        // The int placeId becomes the header id. The sticky list shows one header over consecutive
        // rows with the same id.
        return place.placeId;
    }

    public void updateMap() {
        // Does nothing until the map has been created.
        if (mapViewHolder != null) {
            mapViewHolder.addMarkers();
        }
    }

    public void close() {
        if (mapViewHolder != null) {
            // After this, mapViewHolder is null, so a second call does nothing.
            mapViewHolder.close();
            mapViewHolder = null;
        }
    }

}
