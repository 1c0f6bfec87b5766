/*
 * Holds one incident as five strings (name, timestamp, info, id and an area code) and passes it
 * between Android components as a Parcel. All fields are final and checked non-null in the
 * constructor. createFromParcel turns any null it reads into an empty string, so that check holds
 * after unparcelling. writeToParcel and createFromParcel share the order name, timestamp, info,
 * id, areaCode, which must stay in step. equals compares all five fields, hashCode combines them
 * in that order, and toString gives only the name.
 */
package app.incident.data;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Incident implements Parcelable {
    public static final ParcelCreator CREATOR = new ParcelCreator(null);
    public final String areaCode;
    public final String id;
    public final String info;
    public final String name;
    public final String timestamp;

    public static final class ParcelCreator implements Parcelable.Creator {
        public ParcelCreator(DefaultConstructorMarker marker) {
        }

        public Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Fields are read in the order writeToParcel writes them, and each null becomes an
            // empty string.
            String name = parcel.readString();
            if (name == null) {
                name = "";
            }
            Intrinsics.checkNotNullExpressionValue(name, "parcel.readString() ?: \"\"");
            String timestamp = parcel.readString();
            if (timestamp == null) {
                timestamp = "";
            }
            Intrinsics.checkNotNullExpressionValue(timestamp, "parcel.readString() ?: \"\"");
            String info = parcel.readString();
            if (info == null) {
                info = "";
            }
            Intrinsics.checkNotNullExpressionValue(info, "parcel.readString() ?: \"\"");
            String id = parcel.readString();
            if (id == null) {
                id = "";
            }
            Intrinsics.checkNotNullExpressionValue(id, "parcel.readString() ?: \"\"");
            String areaCode = parcel.readString();
            if (areaCode == null) {
                areaCode = "";
            }
            Intrinsics.checkNotNullExpressionValue(areaCode, "parcel.readString() ?: \"\"");
            // The constructor takes its arguments in parcel order, not in the order the fields are
            // declared.
            return new Incident(name, timestamp, info, id, areaCode);
        }

        public Object[] newArray(int size) {
            return new Incident[size];
        }
    }

    public Incident(String name, String timestamp, String info, String id, String areaCode) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(timestamp, "timestamp");
        Intrinsics.checkNotNullParameter(info, "info");
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(areaCode, "areaCode");
        this.name = name;
        this.timestamp = timestamp;
        this.info = info;
        this.id = id;
        this.areaCode = areaCode;
    }

    /**
     * Returns the id string. equals still compares all five fields, so two incidents with the same
     * id but different text are not equal.
     */
    public final String getId() {
        return this.id;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Incident) {
                Incident incident = (Incident) obj;
                if (Intrinsics.areEqual(this.name, incident.name) && Intrinsics.areEqual(this.timestamp, incident.timestamp) && Intrinsics.areEqual(this.info, incident.info) && Intrinsics.areEqual(this.id, incident.id) && Intrinsics.areEqual(this.areaCode, incident.areaCode)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String name = this.name;
        int areaCodeHash = 0;
        // Each field hash is added and the sum multiplied by 31 before the next field, with
        // areaCode added last and not multiplied. For example, field hashes 1, 2, 3, 4 and 5 give
        // (((1*31+2)*31+3)*31+4)*31+5 = 986115.
        int result = (name != null ? name.hashCode() : 0) * 31;
        String timestamp = this.timestamp;
        result = (result + (timestamp != null ? timestamp.hashCode() : 0)) * 31;
        String info = this.info;
        result = (result + (info != null ? info.hashCode() : 0)) * 31;
        String id = this.id;
        result = (result + (id != null ? id.hashCode() : 0)) * 31;
        String areaCode = this.areaCode;
        if (areaCode != null) {
            areaCodeHash = areaCode.hashCode();
        }
        return result + areaCodeHash;
    }

    public String toString() {
        return this.name;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The order name, timestamp, info, id, areaCode must match the reads in createFromParcel.
        parcel.writeString(this.name);
        parcel.writeString(this.timestamp);
        parcel.writeString(this.info);
        parcel.writeString(this.id);
        parcel.writeString(this.areaCode);
    }
}
