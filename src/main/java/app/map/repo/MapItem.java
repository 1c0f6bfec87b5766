/*
 * Each item carries its fields between screens as a Parcelable and feeds the map's marker
 * clustering as a ClusterItem, with its position built from lat and lng and its title taken from
 * name. The creator reads the nine fields in the same order that writeToParcel writes them, so the
 * two must change together. The shorter constructors fill in the defaults: flag 0, not a favorite,
 * and favoriteIndex -1.
 */
package app.map.repo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One row of the map_item table: a camera, sign, rest area or other item shown on the map, keyed
 * by name. flag marks a sign that shows a message; favoriteIndex orders favorites, -1 when none.
 */
public final class MapItem implements Parcelable, ClusterItem {
    /**
     * Java evaluates arguments from left to right, so the reads happen in field order: four
     * strings, two doubles, flag, the favorite int and the index.
     */
    public static final Creator<MapItem> CREATOR = new Creator<MapItem>() {
        @Override
        public MapItem createFromParcel(Parcel parcel) {
            // Any non-zero int is read back as a favorite; writeToParcel writes 1 or 0.
            return new MapItem(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readDouble(), parcel.readDouble(), parcel.readInt(), parcel.readInt() != 0, parcel.readInt());
        }

        @Override
        public MapItem[] newArray(int size) {
            return new MapItem[size];
        }
    };

    public String name;
    public String url;
    public String data;
    public String type;
    public double lat;
    public double lng;
    public int flag;
    public boolean isFavorite;
    public int favoriteIndex;

    public MapItem(String name, String url, String data, String type, double lat, double lng, int flag, boolean isFavorite, int favoriteIndex) {
        this.name = name;
        this.url = url;
        this.data = data;
        this.type = type;
        this.lat = lat;
        this.lng = lng;
        this.flag = flag;
        this.isFavorite = isFavorite;
        this.favoriteIndex = favoriteIndex;
    }

    public MapItem(String name, String url, String data, String type, double lat, double lng, int flag) {
        this(name, url, data, type, lat, lng, flag, false, -1);
    }

    public MapItem(String name, String url, String data, String type, double lat, double lng) {
        this(name, url, data, type, lat, lng, 0, false, -1);
    }

    /** Bits 6, 7 and 8 of mask give flag, isFavorite and favoriteIndex their defaults. */
    public MapItem(String name, String url, String data, String type, double lat, double lng, int flag, boolean isFavorite, int favoriteIndex, int mask) {
        // Each set bit replaces its argument with the default. For example, mask 64 | 256 = 320
        // gives flag 0 and favoriteIndex -1 and keeps isFavorite, while mask 128 forces isFavorite
        // to false whatever was passed.
        this(name, url, data, type, lat, lng, (mask & 64) != 0 ? 0 : flag, (mask & 128) == 0 && isFavorite,
                (mask & 256) != 0 ? -1 : favoriteIndex);
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }

    @Override
    public LatLng getPosition() {
        // A new LatLng on each call, so changes to lat and lng show up on the next call.
        return new LatLng(lat, lng);
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSnippet() {
        // Items have no snippet text.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(url);
        parcel.writeString(data);
        parcel.writeString(type);
        parcel.writeDouble(lat);
        parcel.writeDouble(lng);
        parcel.writeInt(flag);
        parcel.writeInt(isFavorite ? 1 : 0);
        parcel.writeInt(favoriteIndex);
    }

    @Override
    public String toString() {
        // Anything that shows an item through toString, such as a plain ArrayAdapter, shows its
        // name.
        return name;
    }
}
