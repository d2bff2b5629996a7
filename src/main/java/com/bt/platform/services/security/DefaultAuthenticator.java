package com.bt.platform.services.security;

import com.bt.platform.domain.model.PasswordCredential;
import com.bt.platform.domain.model.User;
import com.bt.platform.services.exceptions.AuthenticationException;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.security.crypto.EncryptionUtils;

/**
 * This is a common implementation for authenticating a user with the system.
 * It delegates to the finder to fetch the user from the persistent store.
 * The encrypted form of the supplied password is validated against the
 * user-password credentials fetched from the store.
 */
public abstract class DefaultAuthenticator implements Authenticator
{
    private static Logger logger = Logger.getLogger(DefaultAuthenticator.class);
    /**
     * Returns security context to indicate successful authentication
     */
    public final SecurityContext authenticate(User user) throws AuthenticationException {
        // process the password if any received.
        PasswordCredential passwdCred = user.getCredential();
        // The user must carry a password credential; a null credential fails here before any
        // lookup.
        String password = passwdCred.getPassword();
        String encryptedPassword = EncryptionUtils.encrypt(password);
        // The plain password is cleared on the caller's credential, so the passed-in user keeps
        // only the encrypted form after this call.
        passwdCred.setPassword(null);
        passwdCred.setEncryptedPassword(encryptedPassword);
        // fetch user from the store and compare password
        User fetchedUser = null;
        try {
            fetchedUser = fetchUser(user);
         }
         catch (Exception e) {
            throw new AuthenticationException("sys.security.authenticationfailed",
                 new Object[]{user.getUserName()}, "Authentication failed");
         }
         String fetchedPassword = fetchedUser.getCredential().getEncryptedPassword();
        // this will fail when encrypting the password returns null or blank
         if ((encryptedPassword != null && !encryptedPassword.trim().equals("")) &&
                 (fetchedPassword!= null && !fetchedPassword.trim().equals("")) &&
                 encryptedPassword.equals(fetchedPassword)) {
             return getSecurityContext(fetchedUser);
         } else {
             logger.info("Authentication failed for user :"+user.getUserName());
             throw new AuthenticationException("sys.security.authenticationfailed",
                     new Object[]{user.getUserName()}, "Authentication failed");
         }
    }
    /**
     * Subclasses may override this to return a richer context for the fetched user, not the
     * passed-in one.
     */
    protected SecurityContext getSecurityContext(User user){
        return new SecurityContext(user);
    }
    /**
     * Implementations look up the stored user; the result must carry a credential with the
     * encrypted password.
     */
    protected abstract User fetchUser(User user) throws FinderException;
}
