/*
 * Runs or advances a workflow job. Kind 0 acts only while the captured job is still the workflow's
 * current job and the workflow is not finished, so a stale runnable does nothing. With a session
 * present it submits an ExpertUiRunnable built from the job's creator and the workflow's host;
 * without one it sets pendingStart. Every other kind hands the job to the owner's runJob.
 */
package app.dispatch;

// Runnable whose behavior is selected by kind.
public final class JobRunnable implements Runnable {
    public final int kind;
    public final WorkflowData owner;
    public final AnimatedImageShape job;

    public JobRunnable(WorkflowData workflowData, AnimatedImageShape animatedImageShape, int kind) {
        this.kind = kind;
        this.owner = workflowData;
        this.job = animatedImageShape;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AnimatedImageShape animatedImageShape = this.job;
                WorkflowData workflowData = this.owner;
                // Reference comparison: a newer job replacing currentJob makes this check fail.
                if (workflowData.currentJob == animatedImageShape && !workflowData.finished) {
                    if (workflowData.isActive()) {
                        workflowData.controller.k();
                    }
                    h1.z_2 session = workflowData.session;
                    if (session != null) {
                        session.k();
                        AnimatedImageShape currentJob = workflowData.currentJob;
                        ParcelCreator parcelCreator = currentJob.creator;
                        ActivityHost host = workflowData.getHost();
                        currentJob.submit(new ExpertUiRunnable(parcelCreator, host));
                        return;
                    }
                    workflowData.pendingStart = true;
                    return;
                }
                return;
            }
            default:
                this.owner.runJob(this.job);
                return;
        }
    }
}
