/*
 * Routes the outcome of a workflow request to the next fetch on the captured customer manager,
 * using mode to choose between fetchWorkflowsInfo, fetchWorkflowsData and fetchWorkflowsDetails.
 * On success the received string becomes the key of the next fetch; on failure a JWT token error
 * retries a fetch with a null key, and any other error goes to the completion through b(error,
 * false). The success and failure mappings for the same mode differ, so the caller picks the mode
 * for each callback role.
 */
package com.dorvano.core.managers;

import com.syvonia.jfkit.data.Blocks;

public final class ResultRouter implements Blocks.FailureBlock, Blocks.SuccessBlock {

    public final Blocks.Completion completion;

    public final CustomerCoreManager manager;

    public final int mode;

    public final String message;

    public ResultRouter(
            final CustomerCoreManager manager,
            final String message,
            final Blocks.Completion completion,
            final int mode) {

        super();
        this.mode = mode;
        this.manager = manager;
        this.message = message;
        this.completion = completion;
    }

    /**
     * Mode 1 fetches data, mode 3 details, and every other mode, including 0 and 2, info; message
     * and completion pass through unchanged.
     */
    @Override
    public void a_4(Object object) {
        switch (this.mode) {
            case 1: {
                final Blocks.Completion completion = this.completion;
                final CustomerCoreManager manager = this.manager;
                final String message = this.message;
                final String result = (String) object;

                manager.fetchWorkflowsData(completion, result, message);
                break;
            }
            case 3: {
                final Blocks.Completion completion = this.completion;
                final CustomerCoreManager manager = this.manager;
                final String message = this.message;
                final String result = (String) object;

                manager.fetchWorkflowsDetails(completion, result, message);
                break;
            }
            default: {
                final Blocks.Completion completion = this.completion;
                final CustomerCoreManager manager = this.manager;
                final String message = this.message;
                final String result = (String) object;

                manager.fetchWorkflowsInfo(completion, result, message);
                break;
            }
        }
    }

    /**
     * Mode 0 retries info, mode 2 data, and every other mode, including 1 and 3, details. Example:
     * mode 2 with a JWT error calls fetchWorkflowsData(completion, null, message); with any other
     * error the completion receives it and no retry happens.
     */
    @Override
    public void i(final Throwable error) {
        switch (this.mode) {
            case 0: {
                final boolean result = CustomerCoreManager.isJwtTokenError(error);
                final Blocks.Completion completion = this.completion;
                final CustomerCoreManager manager = this.manager;
                final String message = this.message;
                final String key = null;

                if (result) {
                    manager.fetchWorkflowsInfo(completion, key, message);
                } else {
                    completion.b(error, false);
                }
                break;
            }
            case 2: {
                final boolean result = CustomerCoreManager.isJwtTokenError(error);
                final Blocks.Completion completion = this.completion;
                final CustomerCoreManager manager = this.manager;
                final String message = this.message;
                final String key = null;

                if (result) {
                    manager.fetchWorkflowsData(completion, key, message);
                } else {
                    completion.b(error, false);
                }
                break;
            }
            default: {
                final boolean result = CustomerCoreManager.isJwtTokenError(error);
                final Blocks.Completion completion = this.completion;
                final CustomerCoreManager manager = this.manager;
                final String message = this.message;
                final String key = null;

                if (result) {
                    manager.fetchWorkflowsDetails(completion, key, message);
                } else {
                    completion.b(error, false);
                }
                break;
            }
        }
    }
}
