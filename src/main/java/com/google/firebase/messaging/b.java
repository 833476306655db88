/*
 * Encodes a client event wrapper through the encoder context as a single field named
 * messagingClientEvent, with tag value 1.
 */
package com.google.firebase.messaging;

import common.StringUtils;
import encoding.EncoderContext;
import encoding.FieldSpec;
import encoding.ValueEncoder;
import metrics.ClientEventWrapper;
import proto.FieldTag;
import proto.FieldTagImpl;

import java.io.IOException;
import java.util.HashMap;

public final class b implements ValueEncoder {
    public static final b a;
    public static final FieldSpec b;
    static {
        b instance = new b();
        a = instance;
        Class tagType = FieldTag.class;
        HashMap properties = StringUtils.newMap(tagType, new FieldTagImpl(1));
        FieldSpec descriptor = new FieldSpec("messagingClientEvent", StringUtils.immutableCopy(properties));
        b = descriptor;
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        ClientEventWrapper wrapper = (ClientEventWrapper)value;
        EncoderContext encoderContext = (EncoderContext)context;
        // Only the wrapper's event is written, under descriptor b.
        encoderContext.add(b, wrapper.event);
    }
}
