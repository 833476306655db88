/*
 * Rebuilds one of four parcelable types from a parcel, chosen by the kind fixed at construction.
 * createFromParcel and newArray switch on the same kind, so the arrays it makes can hold the
 * objects it reads. Kinds 27 to 29 hand the parcel straight to the type's constructor. Kind 24
 * first reads an int to choose a subclass. The constructor accepts any int, and a kind outside the
 * four throws IllegalArgumentException only when a method is called.
 */
package creators;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.dorvano.client.layout.fragments.common.HtmlContent;
import com.dorvano.client.layout.fragments.common.UrlContent;
import com.dorvano.client.layout.fragments.common.WebContent;
import com.dorvano.data.AssistanceIncomingMessage;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.dorvano.data.StreamQualityPreset;

/**
 * A Creator shared by several parcelable types; the kind selects which type is built: 24 for
 * WebContent, 27 for AssistanceIncomingMessage, 28 for AssistanceOutgoingMessage and 29 for
 * StreamQualityPreset.
 */
public final class ProtocolCreator implements Parcelable.Creator {

    public final int kind;

    public ProtocolCreator(int kind) {
        this.kind = kind;
    }

    @Override
    @NonNull
    public Object createFromParcel(@NonNull Parcel in) {
        switch (kind) {
            case 24 -> {
                // WebContent writes its content type first; the subclass reads the rest.
                final int contentType = in.readInt();
                // Any value other than TYPE_URL builds HtmlContent; the int is already consumed,
                // so the constructor starts at the next field.
                return contentType == UrlContent.TYPE_URL ? new UrlContent(in) : new HtmlContent(in);
            }
            case 27 -> {
                return new AssistanceIncomingMessage(in);
            }
            case 28 -> {
                return new AssistanceOutgoingMessage(in);
            }
            case 29 -> {
                return new StreamQualityPreset(in);
            }
            default -> throw new IllegalArgumentException("Unknown parcel kind " + kind + ".");
        }
    }

    @Override
    @NonNull
    public Object[] newArray(int size) {
        switch (kind) {
            case 24 -> {
                // Typed as WebContent so the array can hold both subclasses.
                return new WebContent[size];
            }
            case 27 -> {
                return new AssistanceIncomingMessage[size];
            }
            case 28 -> {
                return new AssistanceOutgoingMessage[size];
            }
            case 29 -> {
                return new StreamQualityPreset[size];
            }
            default -> throw new IllegalArgumentException("Unknown parcel kind " + kind + ".");
        }
    }
}
