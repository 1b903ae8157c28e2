/*
 * Pairs a Chat with the list of its ChatUser members and a blind flag, and answers lookups over
 * that list by account, profile, member number or position. Each lookup scans the list in order
 * and returns the first match, or null or false when there is none. copyLeft and copyJoin return
 * new instances with an updated list and a Chat whose size is reset to the new member count,
 * leaving this one unchanged. The stream layout is version short, Chat, user list, then blind
 * flag.
 */
package net.sylania.memberplay.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class ChatWithUser implements Writer, Serializable {

    private static final short VERSION = 1;

    /**
     * Holds the version read from the stream, or VERSION when built in code; write sends this
     * value back rather than the constant.
     */
    public final short version;

    public final Chat chat;

    public final List<ChatUser> userList;

    public final boolean blindChat;

    public ChatWithUser(Chat chat, List<ChatUser> userList, boolean blindChat) {
        this.version = VERSION;
        this.chat = chat;
        this.userList = userList;
        this.blindChat = blindChat;
    }

    /**
     * Returns true only when the chat is not enabled, the list is non-empty and the first user in
     * the list has the given account number.
     */
    public boolean isPayableAccountNo(long accountNo) {
        if (chat.enabled) {
            return false;
        }
        if (userList.size() == 0) {
            return false;
        }
        return userList.get(0).accountNo == accountNo;
    }

    public ChatWithUser(ReadStream is) {
        this.version = is.nextShort();
        this.chat = new Chat(is);
        this.userList = is.nextList(ChatUser::new);
        this.blindChat = is.nextBoolean();
    }

    public ChatUser getUserByAccountNo(long accountNo) {
        for ( ChatUser user : userList ) {
            if (user.accountNo == accountNo) {
                return user;
            }
        }
        return null;
    }

    public boolean hasAccount(long accountNo) {
        for ( ChatUser user : userList ) {
            if (user.accountNo == accountNo) {
                return true;
            }
        }
        return false;
    }

    public boolean hasProfile(long profileNo) {
        for ( ChatUser user : userList ) {
            if (user.profileNo == profileNo) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the Member of the first user whose account differs from the given one, e.g. users
     * with accounts 5 and 9 and input 5 give the member for 9; null when the list is empty or all
     * users share that account.
     */
    public Member getAnotherMemberByAccountNo(long accountNo) {
        for ( ChatUser user : userList ) {
            if (user.accountNo != accountNo) {
                return user.profile.member;
            }
        }
        return null;
    }

    public ChatUser getAnotherUserByAccountNo(long accountNo) {
        for ( ChatUser user : userList ) {
            if (user.accountNo != accountNo) {
                return user;
            }
        }
        return null;
    }

    public boolean hasAccountByMemberNo(long memberNo) {
        for ( ChatUser user : userList ) {
            if (user.profile.member.no == memberNo) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any exception from get, such as an index below zero or past the end, yields null instead.
     */
    public ChatUser getUserByPosition(int position) {
        try {
            return userList.get(position);
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Null or whitespace-only input returns false; otherwise a case-sensitive substring match on
     * the title or comment, skipping whichever is null.
     */
    public boolean containsText(String searching) {
        if (searching == null || searching.trim().length() == 0) {
            return false;
        }

        if (chat.title != null && chat.title.contains(searching)) {
            return true;
        }
        if (chat.comment != null && chat.comment.contains(searching)) {
            return true;
        }
        return false;
    }

    @Override
    public void write(WriteStream os) {
        os.write(this.version, chat, userList, blindChat);
    }

    @Override
    public String toString() {
        return "ChatWithUser{" +
                "version=" + version +
                ", chat=" + chat +
                ", userList=" + userList +
                '}';
    }

    ////////////////////
    // GET

    public Member getMemberByPosition(int position) {
        try {
            return userList.get(position).profile.member;
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized ChatUser getUserByMemberNo(long memberNo) {
        for (ChatUser user : userList) {
            if (user.profile.member.no == memberNo) {
                return user;
            }
        }
        return null;
    }

    public boolean isClosed() {
        return chat.size == 0;
    }

    public List<Member> copyMembers() {
        List<Member> memberList = new ArrayList<>();
        for (ChatUser user : userList) {
            memberList.add(user.profile.member);
        }
        return memberList;
    }

    /**
     * Picks the user with the smallest joinNo; the strict comparison keeps the earlier list entry
     * on ties, and an empty list gives null.
     */
    public synchronized ChatUser getFirstJoinUser() {
        ChatUser result = null;
        for (ChatUser user : userList) {
            if (result == null || result.joinNo > user.joinNo) {
                result = user;
            }
        }
        return result;
    }

    /**
     * Prefers the chat's own image when its type is IMAGE, falls back to the first-joined user's
     * member image, and returns the chat image again when there are no users.
     */
    public FileInfo.Image getProfileForChatOpen() {
        if (chat.image.type == FileInfo.Type.IMAGE) {
            return chat.image;
        }
        ChatUser user = getFirstJoinUser();
        if (user != null) {
            return user.profile.member.image;
        }
        return chat.image;
    }

    /**
     * Depends on list order, since user hashes are appended in sequence with spaces before the
     * whole string is hashed.
     */
    public int getHash() {
        StringBuilder builder = new StringBuilder();
        for (ChatUser user : userList) {
            builder.append(user.getHash()).append(" ");
        }
        return builder.toString().hashCode();
    }


    //////////////////////
    // COPY
    public ChatWithUser copyLeft(long accountNo) {
        // Drops every entry with the given account, so repeated entries for it are removed too.
        List<ChatUser> updatedUserList = new ArrayList<>();
        for (ChatUser user : userList) {
            if (user.accountNo == accountNo) {
                continue;
            }
            updatedUserList.add(user);
        }
        return new ChatWithUser(chat.copySize(updatedUserList.size()), updatedUserList, blindChat);
    }

    public ChatWithUser copyJoin(ChatUser joinUser) {
        // Appends the user without checking whether it is already in the list.
        List<ChatUser> updatedUserList = new ArrayList<>(userList);
        updatedUserList.add(joinUser);
        return new ChatWithUser(chat.copySize(updatedUserList.size()), updatedUserList, blindChat);
    }
}
