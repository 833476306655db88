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
     * Each CREATOR passes a fixed kind, for example 1 for BandwidthAnswer, 6 for ChatRoomMessage
     * and 20 for StringPair2. Renumbering a case breaks every CREATOR that still uses the old
     * number.
     */
    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    /**
     * Each branch must read fields in exactly the order the matching writeToParcel writes them. A
     * parcel carries no field names, so a single mismatch shifts every later read.
     */
    @Override
    @NonNull
    public Object createFromParcel(@NonNull Parcel in) {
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
                // Company is filled field by field here instead of through a Parcel constructor,
                // so this sequence is its read order. The defaults are set before any read so the
                // fallbacks below can use them.
                Company company = new Company(0);
                // CHAT is kept as the value handed to ChannelType.parse below.
                ChannelType defaultChannel = company.channel = ChannelType.CHAT;
                List emptyTags = company.tags = Collections.EMPTY_LIST;
                company.id = Utilities.m(in);
                company.enabled = Utilities.l(in);
                String nameValue = in.readString();
                // A null name becomes "", so name is never null after unparcelling.
                company.name = nameValue != null ? nameValue : "";
                company.visible = Utilities.l(in);
                company.code = Utilities.m(in);
                company.description = Utilities.m(in);
                company.logo = Utilities.m(in);
                company.channel = ChannelType.parse(in.readString(), defaultChannel);
                ArrayList<String> tagsValue = in.createStringArrayList();
                // A null list is replaced by the empty list. Either way the stored tags are
                // wrapped as unmodifiable.
                company.tags = Collections.unmodifiableList(tagsValue != null ? tagsValue : emptyTags);
                company.hidden = Utilities.l(in);
                company.locked = Utilities.l(in);
                company.title = Utilities.m(in);
                company.verified = Utilities.l(in);
                company.address = Utilities.m(in);
                company.phone = Utilities.m(in);
                company.website = Utilities.m(in);
                return company;
            }
            case 12 -> {
                return new Customer2(in);
            }
            case 13 -> {
                return new Session(in);
            }
            case 14 -> {
                Expert expert = new Expert(0);
                // The nested company is read before id, so Expert's writer must put it first.
                expert.company = (Company) Utilities.n(in, Company.CREATOR);
                expert.id = Utilities.m(in);
                expert.username = Utilities.m(in);
                String nameValue = in.readString();
                expert.name = nameValue != null ? nameValue : "";
                expert.firstName = Utilities.m(in);
                expert.lastName = Utilities.m(in);
                expert.email = Utilities.m(in);
                expert.phone = Utilities.m(in);
                expert.pictureUrl = Utilities.m(in);
                expert.role = Utilities.m(in);
                return expert;
            }
            case 15 -> {
                return new ExpertInfo(in);
            }
            case 16 -> {
                return new InviteInfo(in);
            }
            case 17 -> {
                return new LocaleTag(in);
            }
            case 18 -> {
                return new LanguageInfo(in);
            }
            case 19 -> {
                return new LinkInfo(in);
            }
            case 20 -> {
                return new StringPair2(in);
            }
            case 21 -> {
                return new UserInfo(in);
            }
            case 22 -> {
                return new UserStatus(in);
            }
            case 23 -> {
                // The read order is first, second, third, extra, but the constructor takes first,
                // second, extra, third. Keep both orders as they are.
                com.google.android.material.datepicker.v_2 first = (com.google.android.material.datepicker.v_2) in.readParcelable(
                        com.google.android.material.datepicker.v_2.class.getClassLoader());
                com.google.android.material.datepicker.v_2 second = (com.google.android.material.datepicker.v_2) in.readParcelable(
                        com.google.android.material.datepicker.v_2.class.getClassLoader());
                com.google.android.material.datepicker.v_2 third = (com.google.android.material.datepicker.v_2) in.readParcelable(
                        com.google.android.material.datepicker.v_2.class.getClassLoader());
                com.google.android.material.datepicker.b extra = (com.google.android.material.datepicker.b) in.readParcelable(
                        com.google.android.material.datepicker.b.class.getClassLoader());
                int value = in.readInt();
                return new com.google.android.material.datepicker.c_2(first, second, extra, third, value);
            }
            case 24 -> {
                // requireNonNull below throws NullPointerException if the parcel held a null list.
                ArrayList items = in.readArrayList(com.google.android.material.datepicker.b.class.getClassLoader());
                int mode = in.readInt();
                com.google.android.material.datepicker.e_2 fallback = com.google.android.material.datepicker.f_2.d;
                // Only mode 1 selects f_2.c. Every other value, including 2, yields the fallback
                // f_2.d.
                com.google.android.material.datepicker.e_2 selected = mode != 2 && mode == 1
                        ? com.google.android.material.datepicker.f_2.c : fallback;
                return new com.google.android.material.datepicker.f_2(Objects.requireNonNull(items), selected);
            }
            case 25 -> {
                return new com.google.android.material.datepicker.h_2(in.readLong());
            }
            case 26 -> {
                return new com.google.android.material.datepicker.i_2(in.readLong());
            }
            case 27 -> {
                return com.google.android.material.datepicker.v_2.b(in.readInt(), in.readInt());
            }
            case 28 -> {
                com.google.android.material.datepicker.d0 selector = new com.google.android.material.datepicker.d0();
                // readValue returns null when null was written, and the boxed Long keeps that
                // null.
                selector.a = (Long) in.readValue(Long.class.getClassLoader());
                return selector;
            }
            // Any kind above 28, or any negative kind, lands here instead of failing.
            default -> {
                return new com.google.android.material.timepicker.l_2(in.readInt(), in.readInt(),
                        in.readInt(), in.readInt());
            }
        }
    }

    /**
     * This mapping must stay in step with createFromParcel so each array has the element type that
     * branch builds.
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
                return new ExpertInfo[size];
            }
            case 16 -> {
                return new InviteInfo[size];
            }
            case 17 -> {
                return new LocaleTag[size];
            }
            case 18 -> {
                return new LanguageInfo[size];
            }
            case 19 -> {
                return new LinkInfo[size];
            }
            case 20 -> {
                return new StringPair2[size];
            }
            case 21 -> {
                return new UserInfo[size];
            }
            case 22 -> {
                return new UserStatus[size];
            }
            case 23 -> {
                return new com.google.android.material.datepicker.c_2[size];
            }
            case 24 -> {
                return new com.google.android.material.datepicker.f_2[size];
            }
            case 25 -> {
                return new com.google.android.material.datepicker.h_2[size];
            }
            case 26 -> {
                return new com.google.android.material.datepicker.i_2[size];
            }
            case 27 -> {
                return new com.google.android.material.datepicker.v_2[size];
            }
            case 28 -> {
                return new com.google.android.material.datepicker.d0[size];
            }
            // This mirrors the default branch of createFromParcel.
            default -> {
                return new com.google.android.material.timepicker.l_2[size];
            }
        }
    }
}
