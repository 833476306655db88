/*
 * Applies one of two list edits to the list passed to apply and returns, as a Boolean, whether
 * anything changed. Kind 0 compares the list with arg. Any other kind removes every chat message
 * whose subject equals arg.
 */
package com.dorvano.client.layout.fragments.common;

import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.List;
import java.util.Objects;

public final class ValueFunction implements java.util.function.Function {
    public final int kind;
    public final Object arg;

    public ValueFunction(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final Object apply(Object o) {
        int kind = this.kind;
        Object arg = this.arg;
        switch (kind) {
            case 0:
                List value = (List) arg;
                List list = (List) o;
                int mode = BaseChatRoomFragment.DEFAULT_MODE;
                // Equal contents count as no change, so the call below is skipped and false is
                // returned.
                if (Objects.equals(list, value)) {
                    return Boolean.valueOf(false);
                }
                Utilities.o(list, value);
                return Boolean.valueOf(true);
            default:
                final String value2 = (String) arg;
                List list2 = (List) o;
                int mode2 = BaseChatRoomFragment.DEFAULT_MODE;
                boolean success = false;
                // Stepping i2 back after each removal rechecks the element that shifted into that
                // index, so subjects [x, y, x] with arg x end as [y] and return true. The list
                // must be mutable.
                for (int i2 = 0; i2 < list2.size(); i2++) {
                    if (Objects.equals(((ChatRoomMessage) list2.get(i2)).getSubject(), value2)) {
                        list2.remove(i2);
                        i2--;
                        success = true;
                    }
                }
                return Boolean.valueOf(success);
        }
    }
}
