/*
 * Static lookups that find a bubble account by bubble name in a market or by account number in a
 * chat's map. They return it only before its expiry time, and null otherwise.
 */
package net.sylania.memberplay.model.bubble;

public class BubbleHelper {
    public static BubbleAccount getBubbleAccountAvailable(BubbleMarket market, String bubbleName) {
        BubbleAccount bubbleAccount = getBubbleAccount(market, bubbleName);
        if (isAvailable(bubbleAccount)) return bubbleAccount;
        return null;
    }

    public static BubbleAccount getBubbleAccount(BubbleMarket market, String bubbleName) {
        // The first match by bubble name wins, so later duplicates are never returned.
        for (BubbleAccount account : market.bubbleAccountList) {
            if (account.bubble.name.equals(bubbleName)) return account;
        }
        return null;
    }

    public static Bubble getBubbleAvailable(BubbleInfo info, long accountNo) {
        if (info == null) return null;
        BubbleAccount bubbleAccount = getBubbleAccountAvailable(info, accountNo);
        if (bubbleAccount == null) return null;
        return bubbleAccount.bubble;
    }

    /**
     * Expects a non-null info, unlike getBubbleAvailable.
     */
    public static BubbleAccount getBubbleAccountAvailable(BubbleInfo info, long accountNo) {
        BubbleAccount bubbleAccount = info.bubbleAccountMap.get(accountNo);
        if (bubbleAccount == null) return null;
        if (!isAvailable(bubbleAccount)) return null;
        return bubbleAccount;
    }

    public static boolean isAvailable(BubbleAccount bubbleAccount) {
        if (bubbleAccount == null) return false;
        // Strict test: with expireAt 1000 the account is available at 999 and not at 1000.
        return System.currentTimeMillis() < bubbleAccount.expireAt;
    }

}
