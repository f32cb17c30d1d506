package torberia.storierak.fragments;

/**
 * This interface is used by activities wanting to listen to messages from the registration fragment
 */
public interface RegistrationListener {
    /**
     * Called only after the profile, user_id preference and purchased book list have been saved.
     */
    void onRegistered(String userId);
}
