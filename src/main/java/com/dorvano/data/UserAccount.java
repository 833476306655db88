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
    
    /*Properties*/
    
    private boolean signedIn;
    private String token;
    
    @Override
    public String getLogTagPrefix() { return "ChatChannelInviteOrUpdate"; }
}
