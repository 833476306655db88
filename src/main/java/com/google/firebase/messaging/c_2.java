/*
 * Creates a field descriptor named messagingClientEventExtension at class load, but encode always
 * throws the error HashUtils.newError builds from the value.
 */
package com.google.firebase.messaging;

import app.dispatch.HashUtils;
import encoding.FieldSpec;
import encoding.ValueEncoder;

public final class c_2 implements ValueEncoder {
    public static final c_2 a = new c_2();
    static {
        FieldSpec.of("messagingClientEventExtension");
    }

    @Override
    public final void encode(Object value, Object context) {
        throw HashUtils.newError(value);
    }
}
