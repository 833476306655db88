/*
 * Specializes StateMachine with fixed integer codes and lookups that turn a code into a name or
 * into another code. The constructor passes the starting state and delegate straight to
 * StateMachine, and each override is a pure switch with no fields of its own. Integer.MAX_VALUE is
 * named "NotAvailable" by both name lookups and is what each code lookup returns for input it does
 * not handle.
 */
package com.syvonia.jfkit.core;

public class SwitchMachine extends StateMachine {
    public static final int CLOSED = 0;
    public static final int OPEN = 1;
    public static final int CLOSING = 1;
    public static final int OPENING = 2;

    @Override // com.syvonia.jfkit.core.StateMachine
    public final String getStateName(int _state) {
        switch (_state) {
            case 0:
                return "Closed";
            case CLOSING /* 1 */:
                return "Open";
            case Integer.MAX_VALUE:
                return "NotAvailable";
            default:
                return null;
        }
    }

    @Override // com.syvonia.jfkit.core.StateMachine
    public final String getTransitionName(int _state) {
        switch (_state) {
            case 0:
                return "None";
            case CLOSING /* 1 */:
                return "Closing";
            case OPENING /* 2 */:
                return "Opening";
            case Integer.MAX_VALUE:
                return "NotAvailable";
            default:
                return null;
        }
    }

    @Override // com.syvonia.jfkit.core.StateMachine
    public final int getStableState(int _state) {
        switch (_state) {
            case CLOSING /* 1 */:
                return 1;
            case OPENING /* 2 */:
                return 0;
            default:
                return Integer.MAX_VALUE;
        }
    }

    @Override // com.syvonia.jfkit.core.StateMachine
    public final int getOppositeState(int _state) {
        switch (_state) {
            case CLOSING /* 1 */:
                return 0;
            case OPENING /* 2 */:
                return 1;
            default:
                return Integer.MAX_VALUE;
        }
    }

    @Override // com.syvonia.jfkit.core.StateMachine
    public final int getSettledState(int _state) {
        switch (_state) {
            case CLOSING /* 1 */:
                return 1;
            case OPENING /* 2 */:
                return 0;
            default:
                return Integer.MAX_VALUE;
        }
    }

    public SwitchMachine(int _state, StateMachine.Delegate _delegate) {
        super(_state, _delegate);
    }
}
