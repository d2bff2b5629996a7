/*
 * Serializable holder for an authenticated user; the protected constructor limits creation to this
 * package and to subclasses.
 */
package com.bt.platform.services.security;

import com.bt.platform.domain.model.User;

import java.io.Serializable;

public class SecurityContext implements Serializable
{
    private User user;

    protected SecurityContext(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

}
