/*
 * Stand-in for the host's window policy interface of the 4.4 era (absent from android-all 35).
 */
package android.view;

public interface WindowManagerPolicy {
    interface WindowManagerFuncs {
    }
}
