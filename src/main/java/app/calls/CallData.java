/*
 * Marker type for call payloads that can travel through an Android Parcel.
 */
package app.calls;

import android.os.Parcelable;

public interface CallData extends Parcelable {

}
