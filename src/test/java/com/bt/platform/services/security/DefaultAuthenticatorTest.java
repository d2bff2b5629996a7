/*
 * Checks DefaultAuthenticator through an anonymous subclass whose user lookup is a one-entry map
 * holding "ann". The instance initialiser stores the encrypted form of her password on the stored
 * user, which the authenticator compares against. A correct password gives a security context for
 * the stored user object and clears the plain password of the user passed in. A wrong password or
 * an unknown name throws AuthenticationException.
 */
package com.bt.platform.services.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.bt.platform.domain.model.PasswordCredential;
import com.bt.platform.domain.model.User;
import com.bt.platform.services.exceptions.AuthenticationException;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.utils.security.crypto.EncryptionUtils;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * An application's authenticator on DefaultAuthenticator, whose store keeps the encrypted password of "ann".
 */
public class DefaultAuthenticatorTest
{
	private final User stored = user("ann", null);
	private final Map<String, User> store = Collections.singletonMap("ann", stored);
	private final Authenticator authenticator = new DefaultAuthenticator()
	{
		// Throws FinderException for names not in the store. The unknown-user case expects
		// authenticate to report this as AuthenticationException.
		protected User fetchUser(User user) throws FinderException
		{
			if (!isUserPresent(user))
			{
				throw new FinderException("sys.user.notfound", "No user " + user.getUserName());
			}
			return store.get(user.getUserName());
		}

		public boolean isUserPresent(User user)
		{
			return store.containsKey(user.getUserName());
		}
	};

	{
		// Runs after the field initialisers above, so stored already exists. Its credential holds
		// only the encrypted value, since user was given a null password.
		stored.getCredential().setEncryptedPassword(EncryptionUtils.encrypt("secret"));
	}

	@Test
	public void theRightPasswordGivesTheStoredUsersContext() throws Exception
	{
		User ann = user("ann", "secret");
		SecurityContext context = authenticator.authenticate(ann);
		assertSame(stored, context.getUser());
		// The caller's credential loses its plain password and keeps the encrypted form instead.
		assertNull(ann.getCredential().getPassword());
		assertEquals(EncryptionUtils.encrypt("secret"), ann.getCredential().getEncryptedPassword());
	}

	@Test
	public void aWrongPasswordOrAnUnknownUserFails()
	{
		// One wrong password for a known user and one unknown user; each must throw.
		for (User user : new User[] {user("ann", "guess"), user("bob", "secret")})
		{
			try
			{
				authenticator.authenticate(user);
				fail(user.getUserName());
			}
			catch (AuthenticationException expected)
			{
			}
		}
	}

	/**
	 * password may be null, as for the stored user, which holds only an encrypted password.
	 */
	private static User user(String name, String password)
	{
		User user = new User();
		user.setUserName(name);
		user.setCredential(new PasswordCredential());
		user.getCredential().setPassword(password);
		return user;
	}
}
