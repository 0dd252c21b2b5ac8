/*
 * Tracks an operation's state and completes its future when it ends: setState passes each state to
 * q_2's h, a Success becomes the future's value and a Failure's throwable its exception. The
 * constructor records INITIAL_STATE first.
 */
package app.work;

import androidx.lifecycle.q_2;
import androidx.work.impl.utils.futures.SettableFuture;

import work.Operation;

public class OperationImpl implements Operation {
    private final q_2<State> state;
    private final SettableFuture<State.Success> future;

    public OperationImpl() {
        state = new q_2<>();
        future = SettableFuture.create();

        setState(Operation.INITIAL_STATE);
    }

    public void setState(State newState) {
        state.h(newState);

        if (newState instanceof State.Success) {
            future.set((State.Success) newState);
        } else if (newState instanceof State.Failure) {
            State.Failure failure = (State.Failure) newState;
            future.setException(failure.getThrowable());
        }
    }
}
