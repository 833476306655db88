/*
 * Writes and scans a Parcel as a run of field records, each an int size, an int field id and then
 * the field's data, within startPosition and endPosition. beginField opens a record and back-fills
 * the size of the record opened before it. containsField walks the records by size until it
 * reaches a requested id. copy starts a nested writer at the parcel's current position that shares
 * the same parcel and the same a, b and c values.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import com.google.android.gms.internal.measurement.z1_2;

import q1.e_2;

public final class ParcelWriter extends ParcelBase {

    public final Parcel parcel;

    /**
     * The region this instance scans; containsField stops at endPosition.
     */
    public final int startPosition;
    public final int endPosition;
    public final String prefix;

    /**
     * Start offset of each record's size slot, keyed by field id. A repeated id overwrites its
     * earlier offset.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    /**
     * The field whose record is open, or -1 before the first beginField.
     */
    public int currentField = -1;
    /**
     * The id read from the last record header, or -1 before any. The string "-1" sorts below any
     * non-negative id's string, so the first containsField pass never stops early.
     */
    public int readField = -1;
    /**
     * Start of the next record header to read; it begins at startPosition.
     */
    public int position;

    public ParcelWriter(Parcel parcel) {
        // Scans from the current data position to the end of the data, with an empty prefix.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new e_2(0), new e_2(0), new e_2(0));
    }

    public ParcelWriter(Parcel parcel, int startPosition, int endPosition, String prefix, e_2 a, e_2 b, e_2 c) {
        super(a, b, c);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.position = startPosition;
        this.prefix = prefix;
    }

    // - Implementation

    @Override
    public final ParcelWriter copy() {
        Parcel newParcel = this.parcel;

        int newStartPosition = newParcel.dataPosition();
        // If this reader has not advanced, the child keeps the parent's end. Otherwise the child
        // ends where the parent's scan stopped.
        int newEndPosition = (this.position == this.startPosition ? this.endPosition : this.position);

        // The child prefix is built by z1_2.l from this prefix and two spaces.
        String newPrefix = z1_2.l(new StringBuilder(), this.prefix, "  ");

        e_2 a = this.a;
        e_2 b = this.b;
        e_2 c = this.c;

        return new ParcelWriter(newParcel, newStartPosition, newEndPosition, newPrefix, a, b, c);
    }

    @Override
    public final boolean containsField(int field) {
        while (this.position < this.endPosition) {
            Parcel parcel;

            // These exits come before any read, so a match found on an earlier call returns
            // without touching the parcel.
            if (this.readField == field) return(true);
            // Ids are compared as decimal strings. Having read id 5 while asked for 3, "5" sorts
            // above "3", so the scan stops and returns false.
            if (  String.valueOf(this.readField)
                    .compareTo(String.valueOf(field)) > 0)
                return(false);

            parcel = this.parcel;
            // Seeks to the record start. The size counts from here, so a record at 100 with size
            // 40 moves position to 140, the next header.
            parcel.setDataPosition(this.position);
            int size = parcel.readInt();
            this.readField = parcel.readInt();
            this.position += size;
        }

        return(this.readField == field);
    }

    @Override
    public final void beginField(int field) {
        Parcel parcel = this.parcel;
        SparseIntArray offsets = this.offsets;

        // Closes the previous record by writing dataPosition minus its start into its size slot.
        // For example, start 100 and position 140 writes 40, and then the position is restored.
        if (this.currentField >= 0) {
            int lastOffset = offsets.get(this.currentField);
            int position = parcel.dataPosition();

            parcel.setDataPosition(lastOffset);
            parcel.writeInt(position - lastOffset);
            parcel.setDataPosition(position);
        }

        this.currentField = field;
        offsets.put(field, parcel.dataPosition());

        // Zero placeholder for this record's size, which the next beginField patches.
        parcel.writeInt(0);
        parcel.writeInt(field);
    }
}
