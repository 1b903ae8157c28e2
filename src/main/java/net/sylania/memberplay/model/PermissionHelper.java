/*
 * Packs member permissions into an int bitmask with one bit per Perm, and answers queries on that
 * mask. Each Perm stores its bit position, giving OUT mask 1, MUTE 2, MODIFY 4 and MASTER 8. The
 * bit overloads build masks, and the isOn family tests them.
 */
package net.sylania.memberplay.model;

import java.util.HashSet;
import java.util.Set;

public class PermissionHelper {

    public enum Perm {
        OUT(0, "강퇴", true, LocaleString2.ofKey("TXT_KICK")),
        MUTE(1, "채금", true, LocaleString2.ofKey("TXT_CHAT_BLOCK")),
        MODIFY(2, "변경", true, LocaleString2.ofKey("TXT_CHAT_MODIFY")),
        MASTER(3, "방장", false, LocaleString2.ofKey("TXT_CHAT_MASTER")),

        ;
        public final String name;
        public final boolean subMaster;
        public final LocaleString2 localeName;
        private final int bit;

        Perm(int bit, String name, boolean subMaster, LocaleString2 localeName) {
            this.bit = bit;
            this.name = name;
            this.subMaster = subMaster;
            this.localeName = localeName;
        }
    }

    /**
     * Any set bit counts as sub-master unless MASTER is set. For example, 3 (OUT and MUTE) gives
     * true, 8 or 9 give false, and 0 gives false. A negative mask also gives false because of the
     * > 0 test.
     */
    public static boolean isSubMaster(int bit) {
        if (isOn(bit, Perm.MASTER)) {
            return false;
        }

        return bit > 0;
    }

    public static boolean isOn(int bit, Perm perm) {
        return ((bit & (1 << perm.bit)) != 0);
    }

    /**
     * An empty perms list returns false, not true. Otherwise every listed bit must be set: mask 3
     * with OUT and MUTE is true, while mask 3 with OUT and MODIFY is false.
     */
    public static boolean isOnAnd(int bit, Perm... perms) {
        if (perms.length == 0) {
            return false;
        }
        for (Perm perm : perms) {
            if (!isOn(bit, perm)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isOnOr(int bit, Perm... perms) {
        if (perms.length == 0) {
            return false;
        }
        for (Perm perm : perms) {
            if (isOn(bit, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new set holding the Perms whose bits are set. Bits outside the four defined
     * positions are ignored.
     */
    public static Set<Perm> getOnPerms(int bit) {
        Set<Perm> re = new HashSet<>();
        for (Perm perm : Perm.values()) {
            if (isOn(bit, perm)) {
                re.add(perm);
            }
        }
        return re;
    }

    public static int bit(Set<Perm> perms) {
        int bit = 0;
        for (Perm perm : perms) {
            bit |= (1 << perm.bit);
        }
        return bit;
    }

    public static int bit(Perm... perms) {
        int bit = 0;
        for (Perm perm : perms) {
            bit |= (1 << perm.bit);
        }
        return bit;
    }

    /**
     * ORs the given perms into an existing mask. Bits already set in baseBit are kept.
     */
    public static int bit(int baseBit, Perm... perms) {
        for (Perm perm : perms) {
            baseBit |= (1 << perm.bit);
        }
        return baseBit;
    }
}
