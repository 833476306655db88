package com.dorvano.client.layout.activities;

import com.dorvano.client.application.AppGlobals;
import app.dialogs.DialogManager;
import com.dorvano.roots.AppActivity;

// Base Activity that registers itself as the presenting Activity for Dialogs when resumed.
public abstract class DialogPresentingActivity extends AppActivity
{
// Interface orientation methods.
//--------------------------------------------------------------------------------------------

    @Override
    protected int getSupportedInterfaceOrientations()
    {
        // Returns the fixed value 11 only while smartglasses mode is on and portrait mode is off.
        // In every other case it defers to AppActivity.
        return AppGlobals.SMARTGLASSES_MODE_ACTIVE &&
            !AppGlobals.SMARTGLASSES_PORTRAIT_MODE_ACTIVE ?
            11 :
            super.getSupportedInterfaceOrientations();
    }

// Activity life cycle methods.
//--------------------------------------------------------------------------------------------

        @Override
        protected void onResume()
        {
            super.onResume();
            // Runs after super.onResume, so the most recently resumed activity is the one that
            // presents dialogs.
            DialogManager.setPresentingActivity(this);
        }

    }
