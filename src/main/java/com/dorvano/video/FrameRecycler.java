package com.dorvano.video;

// Interface used by CapturedI420Buffer
public interface FrameRecycler {
}
