/*
 * Serves as success, failure and notification callback for a CustomerCoreManager, with the kind
 * number choosing what each call does. Constructors other than the first fix the kind at 9, 2 or 3
 * and ignore their extra arguments. a_4 forwards results to the manager or calls a listener
 * method, and i reports workflow token and count failures.
 */
package com.dorvano.core.managers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.data.Customer2;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Observers;

import app.callbacks.AppLog;

public final class ManagerCallback2 implements Blocks.SuccessBlock, Blocks.FailureBlock, Observers.NotificationBlock {
   public final int kind;
   public final CustomerCoreManager manager;

   public ManagerCallback2(CustomerCoreManager manager, final int kind) {
      this.kind = kind;
      this.manager = manager;
   }

   public ManagerCallback2(CustomerCoreManager manager, final int first, final int second) {
      this.kind = 9;
      this.manager = manager;
   }

   public ManagerCallback2(CustomerCoreManager manager, @NonNull final Customer2 customer) {
      this.kind = 2;
      this.manager = manager;
   }

   public ManagerCallback2(CustomerCoreManager manager, String organizationSlug, String customerCode) {
      this.kind = 3;
      this.manager = manager;
   }

   /**
    * Kinds 0, 6 and 4 treat the result as manager data; kind 2 and every unlisted kind, such as 9,
    * treat it as a ManagerListener, so any other object there fails the cast.
    */
   @Override
   public void a_4(@Nullable Object result) {
      switch (kind) {
         case 0 -> CustomerCoreManager.onTokenUpdated(this.manager, (String) result);
         case 6 -> CustomerCoreManager.onWorkflowsCountUpdated(this.manager, (Integer) result);
         case 4 -> this.manager.fetchWorkflowsCount((String) result);
         case 2 -> ((ManagerListener) result).onSignedOut();
         case 3 -> {
            // Listeners take no action for this notification.
         }
         default -> ((ManagerListener) result).onManagerUpdated();
      }
   }

   /**
    * Kinds 1 and 7 log before failing their request, and kind 5 fails the count without logging.
    * Any other kind, including those built for success or notification, reaches the default
    * branch.
    */
   @Override
   public void i(@NonNull final Throwable error) {
      switch (kind) {
         case 1 -> {
            CustomerCoreManager manager = this.manager;
            AppLog.errorTagged(manager, "Failed to update workflows JWT token.");
            manager.failWorkflowsToken(error);
         }
         case 7 -> {
            CustomerCoreManager manager = this.manager;
            AppLog.errorTagged(manager, "Failed to update workflows count.");
            manager.failWorkflowsCount(error);
         }
         case 5 -> this.manager.failWorkflowsCount(error);
         // Other kinds wrap the error in a ResultHandlerBlock for the pending workflows-count
         // completions.
         default -> {
            ResultHandlerBlock call = new ResultHandlerBlock(7, error);
            this.manager.notifyWorkflowsCountCompletions(call);
         }
      }

   }
}
