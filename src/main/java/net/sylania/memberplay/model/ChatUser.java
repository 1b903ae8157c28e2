/*
 * Holds one chat member's account, profile and join numbers together with its Profile, read from
 * and written to the stream in a fixed order: a version short, the three longs, then the nested
 * Profile. copy swaps in a new Profile and keeps the numbers, and getHash folds all four values
 * into one int.
 */
package net.sylania.memberplay.model;

import java.io.Serializable;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class ChatUser implements Writer, Serializable {

    private static final short VERSION = 0;

    public final long accountNo;
    public final long profileNo;
    public final long joinNo;
    public final Profile profile;

    public ChatUser(ReadStream is) {
        // The leading version short is read only to advance the stream and is not kept.
        final short serverVersion = is.nextShort();
        this.accountNo = is.nextLong();
        this.profileNo = is.nextLong();
        this.joinNo = is.nextLong();
        this.profile = new Profile(is);
    }

    public ChatUser(long accountNo, long profileNo, long joinNo, Profile profile) {
        this.accountNo = accountNo;
        this.profileNo = profileNo;
        this.joinNo = joinNo;
        this.profile = profile;
    }

    public ChatUser copy(Profile profile) {
        return new ChatUser(this.accountNo, this.profileNo, this.joinNo, profile);
    }

    @Override
    public void write(WriteStream os) {
        os.write(VERSION, accountNo, profileNo, joinNo, profile);
    }

    ///////////////////
    // GET
    public FileInfo getProfileForNotification() {
        return profile.member.image;
    }

    /**
     * Joins the three numbers and the Profile's toString with underscores, e.g. 3_7_12_ followed
     * by the profile text, and hashes that string.
     */
    public int getHash() {
        return (accountNo+"_"+profileNo+"_"+joinNo+"_"+profile).hashCode();
    }


    @Override
    public String toString() {
        return "ChatUser{" +
                "accountNo=" + accountNo +
                ", profileNo=" + profileNo +
                ", joinNo=" + joinNo +
                ", profile=" + profile +
                '}';
    }

}
