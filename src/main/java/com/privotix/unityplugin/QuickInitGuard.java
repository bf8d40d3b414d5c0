/*
 * Tracks one init attempt through IDLE, INITIALIZING and INITIALIZED under the object lock.
 * request starts an attempt only from IDLE and tells callers who arrive mid-attempt to WAIT.
 * onFailed returns the state to IDLE so that a later request can retry.
 */
package com.privotix.unityplugin;

/**
 * Synchronized state guard for init requests.
 */
final class QuickInitGuard {
    enum Action {
        START,
        WAIT,
        NOTIFY_SUCCESS,
        IGNORE
    }

    private enum State {
        IDLE,
        INITIALIZING,
        INITIALIZED
    }

    private State state = State.IDLE;

    synchronized Action request(boolean retryWhenFailed) {
        if (state == State.INITIALIZED) {
            // Once initialized, retryWhenFailed chooses between reporting success again and
            // ignoring the call.
            return retryWhenFailed ? Action.NOTIFY_SUCCESS : Action.IGNORE;
        }

        if (state == State.INITIALIZING) {
            return Action.WAIT;
        }

        state = State.INITIALIZING;
        return Action.START;
    }

    synchronized boolean onSuccess() {
        // Stale or duplicate results return false and leave the state unchanged.
        if (state != State.INITIALIZING) {
            return false;
        }

        state = State.INITIALIZED;
        return true;
    }

    synchronized boolean onFailed() {
        if (state != State.INITIALIZING) {
            return false;
        }

        state = State.IDLE;
        return true;
    }
}
