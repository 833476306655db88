package com.dorvano.client.dependencies.webrtc.fragments;

public final class RunnableTask
    implements Runnable
{

    public final int kind;
    public final Object target;
    /**
     * The meaning of this long depends on kind. It is the start time for kind 0.
     */
    public final long protocolVersion;

    public RunnableTask(Object delta, long protocolVersion, int kind) {
        super();
        this.kind = kind;
        this.target = delta;
        this.protocolVersion = protocolVersion;
    }

    // The date-picker error text and the message-batch send were Material and messaging library
    // code that the shrinker had merged into this class; those libraries run it themselves.

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final TimestampConsumer timestampConsumer = (TimestampConsumer) target;
                final long delta = protocolVersion;

                AssistanceHudFragment.acceptAfterMinimum(timestampConsumer, delta);
                break;
            }
        }
    }
}
