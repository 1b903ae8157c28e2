/*
 * Bundles a session key string with an Account and encodes them in that order. The account part is
 * handed to Account's own stream format.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class SessionKeyAccount implements Writer {
    public final String sessionKey;
    public final Account account;

    public SessionKeyAccount(String sessionKey, Account account) {
        this.sessionKey = sessionKey;
        this.account = account;
    }

    public SessionKeyAccount(ReadStream buc) {
        sessionKey = buc.nextString();
        account = new Account(buc);
    }

    @Override
    public void write(WriteStream buc) {
        buc.write(sessionKey, account);
    }
}
