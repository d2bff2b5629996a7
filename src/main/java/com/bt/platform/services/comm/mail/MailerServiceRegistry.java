/*
 * Exposes a single MailerService created when the class loads; the implementation class itself is
 * package-private.
 */
package com.bt.platform.services.comm.mail;

import com.bt.platform.services.Registry;

public final class MailerServiceRegistry implements Registry {

    private static final MailerService mailerService = new MailerServiceC();

    private MailerServiceRegistry() {
    }

    public static MailerService getMailerService() {
        return mailerService;
    }
}
