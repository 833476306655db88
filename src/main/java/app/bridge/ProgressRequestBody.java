package app.bridge;

import no.v_2;

import xn.c0_2;
import xn.u_2;

public final class ProgressRequestBody extends c0_2 {

    public final ProgressReporter progressReporter;
    public long cachedLength;
    public final c0_2 requestBody;

    public ProgressRequestBody(c0_2 requestBody, ProgressReporter progressReporter) {
        this.requestBody = requestBody;
        this.progressReporter = progressReporter;
    }

    @Override
    public final long a() {
        long length = this.cachedLength;
        // 0 means not yet computed, so a body of length 0 asks the wrapped body again on every
        // call.
        if (length == 0) {
            length = this.requestBody.a();
            this.cachedLength = length;
        }
        return length;
    }

    @Override
    public final u_2 b() {
        return this.requestBody.b();
    }

    @Override
    public final void d(no.l_2 sink) {
        v_2 bufferedSink = no.b.c(no.b.h(new CountingOutputStream(this, sink.K())));
        // The length is cached before any write, so progress reports do not query the wrapped body
        // while it streams.
        a();
        this.requestBody.d(bufferedSink);
        // Without this flush, buffered bytes would not reach the sink and the final done report
        // might not fire.
        bufferedSink.flush();
    }
}
