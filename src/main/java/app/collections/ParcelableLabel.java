/*
 * An immutable pair of a label and a weight that serializes itself into a Parcel. The writer opens
 * an object header, writes the label as field 1 and the weight as field 2, then finishes the
 * header using the position returned when it was opened.
 */
package app.collections;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableLabel extends l1.ParcelableBase {
    /**
     * The creator Android's Parcelable mechanism uses to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<ParcelableLabel> CREATOR = new ParcelableLabelCreator();

    public final String label;

    public final float weight;

    public ParcelableLabel(String label, float weight) {
        this.label = label;
        this.weight = weight;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = l1.ParcelWriter.beginObjectHeader(parcel, 20293);
        l1.ParcelWriter.writeString(parcel, 1, this.label, false);
        float weight = this.weight;
        // Field 2 header: float of 4 bytes
        parcel.writeInt(262146);
        parcel.writeFloat(weight);
        // This must come after every field is written, because it closes the header opened at
        // headerStart.
        l1.ParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
