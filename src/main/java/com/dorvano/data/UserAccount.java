package com.dorvano.data;

import com.dorvano.roots.BaseLoggable;

/**
 * The token and the signed-in flag are set independently, so a token can be present while signedIn
 * is false.
 */
public final class UserAccount extends BaseLoggable
{
    public String getToken() { return token; }
    
    public boolean isSignedIn() { return signedIn; }
    
    public void setSignedIn(boolean signedIn)
    {
        this.signedIn = signedIn;
    }
    
    public void setToken(String usuToken)
    {
        this.token = usuToken;
    }
    
    /*
     As a channel member's invite or update, the token is the member's id (email) and signedIn
     the admin flag.
     */
    public String getEmail() { return token; }
    
    public void setId(String id) { this.token = id; }
    
    public boolean isAdmin() { return signedIn; }
    
    public void setAdmin(boolean admin) { this.signedIn = admin; }
    
    /*Properties*/
    
    private boolean signedIn;
    private String token;
    
    @Override
    public String getLogTagPrefix() { return "ChatChannelInviteOrUpdate"; }
}
