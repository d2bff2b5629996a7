/*
 * Contract for checking a user's credentials, which returns a SecurityContext or throws
 * AuthenticationException, and for testing whether a user exists.
 */
package com.bt.platform.services.security;

import com.bt.platform.domain.model.User;
import com.bt.platform.services.exceptions.AuthenticationException;

public interface Authenticator
{
    public SecurityContext authenticate(User user) throws AuthenticationException;
    public boolean isUserPresent(User user);
}
