package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Utilities;

import app.dispatch.HashUtils;

import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 A representation of an assistance session
 */
public final class Session extends BaseLoggable implements Parcelable
{
    /**
     Creates an instance.
     
     @param id
     a non-{@code null} string
     */
    public Session(@NotNull String id, boolean lostPeer)
    {
        
        // Both fields are final, so a session never changes after construction.
        this.id = id;
        this.lostPeer = lostPeer;
    }
    
    // OBJECT method(s)...
    
    @Override
    @Contract(pure = true)
    public boolean equals(Object other)
    {
        // Two sessions are equal only when both the id and the lost-peer flag match.
        if (other instanceof Session)
        {
            Session item = (Session) other;
            
            if (this == other) { return true; }
            else if (this.lostPeer != item.lostPeer) { return false; }
            
            return Objects.equals(this.id, item.id);
        }
        else { return false; }
    }
    
    @Override
    @Contract(pure = true)
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal sessions hash alike.
        return HashUtils.combine(Objects.hashCode(this.id), lostPeer);
    }
    
    @Override
    public String getLogTagPrefix() { return "CustomerAssistanceStoppedData"; }
    
    // PARCELABLE method(s)...
    
    @Override
    public int describeContents() { return 0; }
    
    /**
     * The id is written first and the lost-peer flag second. Session(Parcel) reads them in that
     * order.
     */
    @Override
    public void writeToParcel(Parcel destination, int flags)
    {
        destination.writeString(this.id);
        
        Utilities.s(destination, this.lostPeer);
    }
    
    public Session(Parcel source)
    {
        String value = source.readString();
        // A null id from the parcel becomes an empty string, keeping id non-null.
        this.id = (value == null) ? "" : value;
        
        this.lostPeer = Utilities.l(source);
    }
    
    /*Interface*/
    
    public static final Parcelable.Creator<Session> CREATOR = new ParcelCreator(13);
    
    /*Properties*/
    
    /**
     the assistance session's non-{@code null} id
     */
    @NotNull
    public final String id;
    
    /**
     indicates if the assistance session stopped because the peer was lost (the server's
     iceDisconnected)
     */
    public final boolean lostPeer;
}
