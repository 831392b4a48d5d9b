// Stand-in for the Enhance host's data consent values: the statuses and the ways of giving consent the adapters use.
package co.enhance.core;

public class DataConsent {

    public enum Status {
        UNKNOWN,
        OPTED_IN,
        OPTED_OUT,
        SDK_DIALOG_WAITING
    }

    /** How the user's answer was given: through the host's API or through the SDK's own dialog. */
    public enum Type {
        API,
        SDK_DIALOG
    }
}
