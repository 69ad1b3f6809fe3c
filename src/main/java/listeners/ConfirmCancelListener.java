/*
 * Two argument-free callbacks, one for each button.
 */
package listeners;

/**
 * The confirm and cancel buttons of ConfirmCancelHud.
 */
public interface ConfirmCancelListener {
    void confirm();

    void cancel();
}
