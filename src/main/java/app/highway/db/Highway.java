/*
 * Holds one highway row (integer id, name, favourite flag and position among favourites) and moves
 * it between Android components as a Parcel. writeToParcel writes the id, the name, the flag as
 * text and the index, and ParcelCreator.createFromParcel reads them back in that same order, so
 * the two must change together. equals and hashCode use all four fields, while toString gives only
 * the name.
 */
package app.highway.db;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Highway implements Parcelable {
    /**
     * Android finds the rebuilding factory through a public static field that must be named
     * CREATOR.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator(null);
    public final int id;
    public final String name;
    /**
     * favoriteIndex and isFavorite are not final, yet both count in equals and hashCode, so
     * changing them changes the hash of an instance already held in a hash-based collection.
     */
    public int favoriteIndex;
    public boolean isFavorite;

    public static final class ParcelCreator implements Parcelable.Creator {
        public ParcelCreator(DefaultConstructorMarker marker) {
        }

        public Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            int readInt = parcel.readInt();
            String name = parcel.readString();
            // A null string read from the parcel becomes an empty name, because the constructor
            // rejects null.
            if (name == null) {
                name = "";
            }
            Intrinsics.checkNotNullExpressionValue(name, "parcel.readString() ?: \"\"");
            // The favourite flag is written as a string
            String favorite = parcel.readString();
            // A missing flag reads as false, and parseBoolean returns true only for "true" in any
            // letter case.
            if (favorite == null) {
                favorite = "false";
            }
            // The final readInt must stay after the two strings to match the write order.
            return new Highway(readInt, name, Boolean.parseBoolean(favorite), parcel.readInt());
        }

        public Object[] newArray(int size) {
            return new Highway[size];
        }
    }

    public Highway(int id, String name, boolean isFavorite, int favoriteIndex) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.name = name;
        this.isFavorite = isFavorite;
        this.favoriteIndex = favoriteIndex;
    }

    // Bit 4 of the mask selects isFavorite = false, bit 8 selects favoriteIndex = -1
    public Highway(int id, String name, boolean isFavorite, int favoriteIndex, int defaultsMask) {
        // Example: new Highway(7, "A", true, 3, 12) sets both bits, giving isFavorite false and
        // favoriteIndex -1. With a mask of 0 both values pass through unchanged.
        this(id, name, (defaultsMask & 4) != 0 ? false : isFavorite, (defaultsMask & 8) != 0 ? -1 : favoriteIndex);
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Highway) {
                Highway highway = (Highway) obj;
                if (this.id == highway.id && Intrinsics.areEqual(this.name, highway.name) && this.isFavorite == highway.isFavorite && this.favoriteIndex == highway.favoriteIndex) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        int i = this.id * 31;
        String name = this.name;
        // Each step multiplies the running value by 31 and adds the next field. For example, id 1,
        // a name hash of 5, favourite true and index 2 give ((1*31+5)*31+1)*31+2 = 34629.
        int hashCode = (i + (name != null ? name.hashCode() : 0)) * 31;
        boolean favorite = this.isFavorite;
        if (favorite) {
            favorite = true;
        }
        return ((hashCode + (favorite ? 1 : 0)) * 31) + this.favoriteIndex;
    }

    public String toString() {
        return this.name;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The order int, string, string, int is the layout createFromParcel reads. Reordering
        // either side shifts every later value.
        parcel.writeInt(this.id);
        parcel.writeString(this.name);
        parcel.writeString(String.valueOf(this.isFavorite));
        parcel.writeInt(this.favoriteIndex);
    }
}
