/*
 * Holds one incident area, keyed by a string code, with a name, coordinates, a favourite flag and
 * a favourite position, and moves it between Android components as a Parcel. writeToParcel writes
 * code, name, latitude, longitude, the flag as text and the index, and createFromParcel reads them
 * in that same order, so the two must change together. equals and hashCode cover all six fields,
 * while toString yields only the name.
 */
package app.incident.data;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Area implements Parcelable {
    public static final ParcelCreator CREATOR = new ParcelCreator(null);

    public final String code;
    /**
     * favoriteIndex and isFavorite are the only mutable fields. Both count in equals and hashCode,
     * so changing them changes the hash of an instance already held in a hash-based collection.
     */
    public int favoriteIndex;
    public boolean isFavorite;
    public final double latitude;
    public final double longitude;
    public final String name;

    public static final class ParcelCreator implements Parcelable.Creator {
        public ParcelCreator(DefaultConstructorMarker marker) {
        }

        public Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            String code = parcel.readString();
            // A null string from the parcel becomes empty, because the constructor rejects a null
            // code or name.
            if (code == null) {
                code = "";
            }
            Intrinsics.checkNotNullExpressionValue(code, "parcel.readString() ?: \"\"");
            String name = parcel.readString();
            if (name == null) {
                name = "";
            }
            Intrinsics.checkNotNullExpressionValue(name, "parcel.readString() ?: \"\"");
            // The two coordinates are read as raw doubles between the name and the flag, matching
            // the write order.
            double latitude = parcel.readDouble();
            double longitude = parcel.readDouble();
            // The favourite flag is written as a string
            String favorite = parcel.readString();
            // A missing flag reads as false, and parseBoolean returns true only for "true" in any
            // letter case.
            if (favorite == null) {
                favorite = "false";
            }
            return new Area(code, name, latitude, longitude, Boolean.parseBoolean(favorite), parcel.readInt());
        }

        public Object[] newArray(int size) {
            return new Area[size];
        }
    }

    public Area(String code, String name, double latitude, double longitude, boolean isFavorite, int favoriteIndex) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(name, "name");
        this.code = code;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isFavorite = isFavorite;
        this.favoriteIndex = favoriteIndex;
    }

    // Bit 16 of the mask selects isFavorite = false, bit 32 selects favoriteIndex = -1
    public Area(String code, String name, double latitude, double longitude, boolean isFavorite, int favoriteIndex, int defaultsMask) {
        // Example: a mask of 48 sets both bits, so the new Area keeps its code, name and
        // coordinates but gets isFavorite false and favoriteIndex -1. A mask of 16 alone resets
        // only the flag.
        this(code, name, latitude, longitude, (defaultsMask & 16) != 0 ? false : isFavorite, (defaultsMask & 32) != 0 ? -1 : favoriteIndex);
    }

    public final String getCode() {
        return this.code;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Area) {
                Area area = (Area) obj;
                // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike
                // ==, which keeps equals consistent with the Double.hashCode values used in
                // hashCode.
                if (Intrinsics.areEqual(this.code, area.code) && Intrinsics.areEqual(this.name, area.name) && Double.compare(this.latitude, area.latitude) == 0 && Double.compare(this.longitude, area.longitude) == 0 && this.isFavorite == area.isFavorite && this.favoriteIndex == area.favoriteIndex) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String code = this.code;
        int result = (code != null ? code.hashCode() : 0) * 31;
        String name = this.name;
        // Each step multiplies the running value by 31 and adds the next field, in the order code,
        // name, latitude, longitude, flag (1 or 0) and favoriteIndex.
        result = (((result + (name != null ? name.hashCode() : 0)) * 31 + Double.hashCode(this.latitude)) * 31 + Double.hashCode(this.longitude)) * 31;
        boolean favorite = this.isFavorite;
        if (favorite) {
            favorite = true;
        }
        return (result + (favorite ? 1 : 0)) * 31 + this.favoriteIndex;
    }

    public String toString() {
        return this.name;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The order code, name, latitude, longitude, flag text and index is the layout
        // createFromParcel expects.
        parcel.writeString(this.code);
        parcel.writeString(this.name);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeString(String.valueOf(this.isFavorite));
        parcel.writeInt(this.favoriteIndex);
    }
}
