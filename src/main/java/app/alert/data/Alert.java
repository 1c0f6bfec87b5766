package app.alert.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Represents data needed for a condition, and a match with that condition.
 */
public final class Alert implements Parcelable {

    /**
     * Parcelable requires a public static field named CREATOR. The nested class shares that name,
     * so neither can be renamed.
     */
    public static final CREATOR CREATOR = new CREATOR();

    /** The alert's id. A value of 0 lets the database assign one on insert. */
    public final int id;

    /** The name to display; also returned by {@link #toString()}. */
    public String name;

    /** The type of alert condition. */
    public String type;

    /** The item to watch for. */
    public String item;

    /** The alert's keywords. */
    public String keywords;

    /** The alert's display index, used for sorting. */
    public int index;

    /** The state of the watcher. Alerts with a state above 0 count as active. */
    public int state;

    /** The stored hash value, reset to 0 for all alerts by the repository. */
    public int hash;

    /**
     * Defaults are id 0, empty strings, index -1 and state 1, so a new alert already counts as
     * active.
     */
    public Alert() {
        this(0, "", "", "", "", -1, 1, 0);
    }

    public Alert(int id, String name, String type, String item, String keywords, int index, int state, int hash) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.item = item;
        this.keywords = keywords;
        this.index = index;
        this.state = state;
        this.hash = hash;
    }

    /** Bits 6 and 7 of mask give state and hash their defaults, 1 and 0. */
    public Alert(int id, String name, String type, String item, String keywords, int index, int state, int hash, int mask) {
        this(id, name, type, item, keywords, index, (mask & 64) != 0 ? 1 : state, (mask & 128) != 0 ? 0 : hash);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Alert)) {
            return false;
        }
        Alert other = (Alert) o;
        return id == other.id
                && Objects.equals(name, other.name)
                && Objects.equals(type, other.type)
                && Objects.equals(item, other.item)
                && Objects.equals(keywords, other.keywords)
                && index == other.index
                && state == other.state
                && hash == other.hash;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with factor 31, and null strings add 0. The int arithmetic wraps
        // silently on overflow. Every field is mutable, so an alert changed while in a hash-based
        // collection may no longer be found.
        int result = id * 31;
        result = (result + (name != null ? name.hashCode() : 0)) * 31;
        result = (result + (type != null ? type.hashCode() : 0)) * 31;
        result = (result + (item != null ? item.hashCode() : 0)) * 31;
        return (((result + (keywords != null ? keywords.hashCode() : 0)) * 31 + index) * 31 + state) * 31 + hash;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Fields are written in the same order createFromParcel reads them. Changing one order without
     * the other shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(type);
        parcel.writeString(item);
        parcel.writeString(keywords);
        parcel.writeInt(index);
        parcel.writeInt(state);
        parcel.writeInt(hash);
    }

    /**
     * Alert entity Creator static class.
     */
    public static final class CREATOR implements Parcelable.Creator<Alert> {

        @Override
        public Alert createFromParcel(Parcel parcel) {

            int id = parcel.readInt();
            String name = parcel.readString();
            // Null strings come back as "", so an alert with a null field is not equal to its
            // parceled copy.
            if (name == null) {
                name = "";
            }
            String type = parcel.readString();
            if (type == null) {
                type = "";
            }
            String item = parcel.readString();
            if (item == null) {
                item = "";
            }
            String keywords = parcel.readString();
            if (keywords == null) {
                keywords = "";
            }
            int index = parcel.readInt();
            int state = parcel.readInt();
            int hash = parcel.readInt();

            return new Alert(id, name, type, item, keywords, index, state, hash);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    }
}
