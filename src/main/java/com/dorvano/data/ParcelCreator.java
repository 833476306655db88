/*
 * One Parcelable.Creator serves many parcelable types and picks the type from the kind number
 * fixed at construction; ChatRoomMessage, for example, declares its CREATOR as ParcelCreator(6).
 * createFromParcel and newArray switch on the same numbers, so each kind must be handled alike in
 * both. Most kinds call the type's Parcel constructor, Company and Expert are instead filled field
 * by field, and the date picker kinds hand off to the Material library's own creators. Kinds 15
 * and 27, and any number not in the switch, throw IllegalArgumentException.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.syvonia.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A Creator shared by several parcelable types; the kind selects which type is built.
 */
public final class ParcelCreator implements Parcelable.Creator {

    // Selects the type built by the switch statements below.
    public final int kind;

    /**
     * The kind is not checked here; an unknown value fails only when createFromParcel or newArray
     * is first called.
     */
    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    /**
     * Because the creator implements the raw interface, the result is typed Object; a typed field
     * such as ChatRoomMessage.CREATOR turns it into its own type through an unchecked conversion.
     */
    @Override
    @NonNull
    public Object createFromParcel(@NonNull Parcel in) {
        // Every branch either returns a new object or throws, so null is never returned.
        switch(kind) {
            case 0 -> {
                return new BandwidthAnswer2(in);
            }
            case 1 -> {
                return new BandwidthAnswer(in);
            }
            case 2 -> {
                return new BandwidthVideoEnabled(in);
            }
            case 3 -> {
                return new ChatChannel(in);
            }
            case 4 -> {
                return new ContactEntry(in);
            }
            case 5 -> {
                return new ChatRoomCustomerUpdate(in);
            }
            case 6 -> {
                return new ChatRoomMessage(in);
            }
            case 7 -> {
                return new StringPair(in);
            }
            case 8 -> {
                return new Workflow(in);
            }
            case 9 -> {
                return new WorkflowExecution(in);
            }
            case 10 -> {
                return new AgreementData(in);
            }
            case 11 -> {
                // Company fields are read one after another straight from the parcel, so this
                // order must match the order in which the Company values were written. The list
                // and channel fallbacks are set first so they can serve as defaults.
                Company company = new Company(0);
                // CHAT is kept as the value handed to ContactChannel.fromValue below.
                ContactChannel defaultChannel = company.offlineContactMethod = ContactChannel.CHAT;
                // This empty list stands in when the parcel holds no phone list.
                List emptyTags = company.offlinePhones = Collections.EMPTY_LIST;
                company.address = Utilities.m(in);
                company.chatAllowed = Utilities.l(in);
                String nameValue = in.readString();
                // A null code becomes "", so code is never null after unparcelling.
                company.code = nameValue != null ? nameValue : "";
                company.guestAllowed = Utilities.l(in);
                company.homeText = Utilities.m(in);
                company.info = Utilities.m(in);
                company.name = Utilities.m(in);
                company.offlineContactMethod = ContactChannel.fromValue(in.readString(), defaultChannel);
                ArrayList<String> tagsValue = in.createStringArrayList();
                // The list is wrapped as unmodifiable, so offlinePhones cannot be changed through
                // this reference.
                company.offlinePhones = Collections.unmodifiableList(tagsValue != null ? tagsValue : emptyTags);
                company.queueAllowed = Utilities.l(in);
                company.queueGroupsEnabled = Utilities.l(in);
                company.queuePinDialogText = Utilities.m(in);
                company.queuePinNeeded = Utilities.l(in);
                company.queueSelectionHeaderText = Utilities.m(in);
                company.queueSelectionHeaderTitle = Utilities.m(in);
                company.id = Utilities.m(in);
                return company;
            }
            case 12 -> {
                return new Customer2(in);
            }
            case 13 -> {
                return new Session(in);
            }
            case 14 -> {
                // Expert is likewise read field by field, with the nested company read first
                // through Company.CREATOR. A null name becomes "", while the other strings are
                // kept as returned.
                Expert expert = new Expert(0);
                expert.company = (Company) Utilities.n(in, Company.CREATOR);
                expert.id = Utilities.m(in);
                String nameValue = in.readString();
                expert.name = nameValue != null ? nameValue : "";
                expert.firstName = Utilities.m(in);
                expert.lastName = Utilities.m(in);
                expert.password = Utilities.m(in);
                expert.webToken = Utilities.m(in);
                expert.customerCode = Utilities.m(in);
                expert.customerWebToken = Utilities.m(in);
                expert.licenseType = Utilities.m(in);
                return expert;
            }
            case 15 -> {
                // No class of this app is built with kind 15.
                throw new IllegalArgumentException("Unknown parcel kind 15.");
            }
            case 16 -> {
                return new IceServer(in);
            }
            case 17 -> {
                return new LocaleTag(in);
            }
            case 18 -> {
                return new Peer(in);
            }
            case 19 -> {
                return new QueuedCustomer(in);
            }
            case 20 -> {
                return new StringPair2(in);
            }
            case 21 -> {
                return new TranslationLanguage(in);
            }
            case 22 -> {
                return new TranslationSettings(in);
            }
            // Kinds 23 to 28 and the default are the material date and time pickers' own parcels;
            // their public creators read them. Month and TimeModel keep theirs private.
            case 23 -> {
                return com.google.android.material.datepicker.CalendarConstraints.CREATOR.createFromParcel(in);
            }
            case 24 -> {
                return com.google.android.material.datepicker.CompositeDateValidator.CREATOR.createFromParcel(in);
            }
            case 25 -> {
                return com.google.android.material.datepicker.DateValidatorPointForward.CREATOR.createFromParcel(in);
            }
            case 26 -> {
                return com.google.android.material.datepicker.DateValidatorPointBackward.CREATOR.createFromParcel(in);
            }
            // Kind 27 has no branch in either switch, so it falls through to the default and
            // throws.
            case 28 -> {
                return com.google.android.material.datepicker.SingleDateSelector.CREATOR.createFromParcel(in);
            }
            // Any other kind ends here, negative numbers included.
            default -> {
                throw new IllegalArgumentException("Unknown parcel kind " + kind + ".");
            }
        }
    }

    /**
     * Returns an array typed for the same kind, so Parcel can fill it with objects from
     * createFromParcel; the kinds that throw there also throw here.
     */
    @Override
    @NonNull
    public Object[] newArray(int size) {
        switch(kind) {
            case 0 -> {
                return new BandwidthAnswer2[size];
            }
            case 1 -> {
                return new BandwidthAnswer[size];
            }
            case 2 -> {
                return new BandwidthVideoEnabled[size];
            }
            case 3 -> {
                return new ChatChannel[size];
            }
            case 4 -> {
                return new ContactEntry[size];
            }
            case 5 -> {
                return new ChatRoomCustomerUpdate[size];
            }
            case 6 -> {
                return new ChatRoomMessage[size];
            }
            case 7 -> {
                return new StringPair[size];
            }
            case 8 -> {
                return new Workflow[size];
            }
            case 9 -> {
                return new WorkflowExecution[size];
            }
            case 10 -> {
                return new AgreementData[size];
            }
            case 11 -> {
                return new Company[size];
            }
            case 12 -> {
                return new Customer2[size];
            }
            case 13 -> {
                return new Session[size];
            }
            case 14 -> {
                return new Expert[size];
            }
            case 15 -> {
                throw new IllegalArgumentException("Unknown parcel kind 15.");
            }
            case 16 -> {
                return new IceServer[size];
            }
            case 17 -> {
                return new LocaleTag[size];
            }
            case 18 -> {
                return new Peer[size];
            }
            case 19 -> {
                return new QueuedCustomer[size];
            }
            case 20 -> {
                return new StringPair2[size];
            }
            case 21 -> {
                return new TranslationLanguage[size];
            }
            case 22 -> {
                return new TranslationSettings[size];
            }
            case 23 -> {
                return new com.google.android.material.datepicker.CalendarConstraints[size];
            }
            case 24 -> {
                return new com.google.android.material.datepicker.CompositeDateValidator[size];
            }
            case 25 -> {
                return new com.google.android.material.datepicker.DateValidatorPointForward[size];
            }
            case 26 -> {
                return new com.google.android.material.datepicker.DateValidatorPointBackward[size];
            }
            case 28 -> {
                return new com.google.android.material.datepicker.SingleDateSelector[size];
            }
            default -> {
                throw new IllegalArgumentException("Unknown parcel kind " + kind + ".");
            }
        }
    }
}
