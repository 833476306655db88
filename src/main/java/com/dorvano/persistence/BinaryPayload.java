/*
 * Wraps a byte array and its ItemType as AgreementData by passing both to the parent constructor.
 */
package com.dorvano.persistence;

import com.dorvano.data.AgreementData;
import com.dorvano.data.ItemType;

public final class BinaryPayload extends AgreementData {

    public BinaryPayload(final byte[] data, final ItemType type) {
        super(data, type);
    }

}
