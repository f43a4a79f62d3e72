package android.telephony;

/** Test double of the dual-SIM manager some devices have: slot 0 holds a SIM, slot 1 is empty. */
public class MSimTelephonyManager {
    public String getSubscriberId(int slot) {
        return slot == 0 ? "460011234567890" : null;
    }
}
