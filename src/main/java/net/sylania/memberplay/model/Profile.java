/*
 * Holds a profile that wraps a Member together with account number, status text, sex, birth year,
 * last login, introduction and a delYn flag, and serializes it for the stream protocol. The
 * encoding starts with a short version. The field constructor always stamps the current VERSION,
 * while the ReadStream constructor keeps whatever version it read. The fields in write must stay
 * in the same order as the reads.
 */
package net.sylania.memberplay.model;

import java.io.Serializable;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class Profile implements Writer, Serializable {
    public static final short VERSION = 1;

    public final short version;
    public final long accountNo;
    public final Member member;
    public final String statusMsg;
    public final Sex sex;
    public final int birthYear;
    public final long lastLoginMillis;
    public final String introduceMsg;
    public final boolean delYn;

    /**
     * Compares only sex, birth year, nick and image name. Changes to the status message,
     * introduction, last login or delYn do not count as an update. Expects prev, both members and
     * both images, and this profile's nick and image name, to be non-null.
     */
    public boolean isUpdated(Profile prev) {
        if (sex != prev.sex) {
            return true;
        }
        if (birthYear != prev.birthYear) {
            return true;
        }
        if (!member.nick.equals(prev.member.nick)) {
            return true;
        }
        if (!member.image.getName().equals(prev.member.image.getName())) {
            return true;
        }
        return false;
    }

    public Profile(long accountNo, Member member, String statusMsg, Sex sex, int birthYear, long lastLoginMillis, String introduceMsg, boolean delYn) {
        this.version = VERSION;
        this.accountNo = accountNo;
        this.member = member;
        this.statusMsg = statusMsg;
        this.sex = sex;
        this.birthYear = birthYear;
        this.lastLoginMillis = lastLoginMillis;
        this.introduceMsg = introduceMsg;
        this.delYn = delYn;
    }

    public Profile(ReadStream buc) {
        // The version is read but not compared with VERSION. All later fields are read
        // unconditionally.
        version = buc.nextShort();

        accountNo = buc.nextLong();
        member = new Member(buc);
        statusMsg = buc.nextString();
        sex = Sex.parse(buc);
        birthYear = buc.nextInt();
        lastLoginMillis = buc.nextLong();
        introduceMsg = buc.nextString();
        delYn = buc.nextBoolean();
    }

    /**
     * Goes through the field constructor, so the copy carries the current VERSION even if this
     * instance was decoded with another one.
     */
    public Profile copy(Member member) {
        return new Profile(accountNo, member, statusMsg, sex, birthYear, lastLoginMillis, introduceMsg, delYn);
    }

    @Override
    public void write(WriteStream buc) {
        buc.write(version);

        buc.write(accountNo, member, statusMsg, sex, birthYear, lastLoginMillis, introduceMsg, delYn);
    }

    @Override
    public String toString() {
        return "Profile{" +
                "version=" + version +
                ", accountNo=" + accountNo +
                ", member=" + member +
                ", statusMsg='" + statusMsg + '\'' +
                ", sex=" + sex +
                ", birthYear=" + birthYear +
                ", lastLoginMillis=" + lastLoginMillis +
                ", introduceMsg='" + introduceMsg + '\'' +
                ", delYn=" + delYn +
                '}';
    }
}
