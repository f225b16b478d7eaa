package callback;

/**
 * Receives the result of an asynchronous step (a Boolean for activations, other values elsewhere).
 */
public interface ResultConsumer {
    void accept(Object result);
}
