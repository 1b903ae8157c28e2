/*
 * Carries what the server sends at login: the session token, account, each chat with its users,
 * chat numbers to look up, push and phone-auth flags, the Control flags, game and bubble lists,
 * per-chat login data, an optional master Profile and terms agreement. The reading constructor and
 * write walk the fields in the same order, so adding or moving a field means changing both
 * together, along with the field constructor. clientVersion is not on the stream; it lives only in
 * this object.
 */
package net.sylania.memberplay.model;

import java.util.List;
import java.util.Map;

import net.sylania.memberplay.model.bubble.BubbleInfo;
import net.sylania.memberplay.model.mafia.MafiaGameInfo;
import net.sylania.streamprotocol.Logger;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class Login implements Writer {

    public static final short VERSION = 0;

    /**
     * Set from the argument when built in code, and to VERSION when parsed, since the stream does
     * not carry it.
     */
    private final int clientVersion;

    /**
     * Holds the version read from the stream, or VERSION when built in code; write sends VERSION
     * either way.
     */
    public final short version;
    public final String token;
    public final Account user;
    public final List<ChatWithUser> chatAll;
    public final List<Long> unknownChatNoList;
    public final boolean needPush;
    public final long serverNo;
    public final Control control;
    public final List<MafiaGameInfo> mafiaGameInfoList;
    public final List<BubbleInfo> bubbleInfoList;
    public final String phone;
    public final boolean needPhoneAuth;
    public final long adClearAt;
    public final Map<Long, ChatLogin> chatLoginMap;

    public final OptionalModel<Profile> master;
    public final boolean termsAgree;

    public Login(ReadStream is) {
        this.clientVersion = VERSION;

        // Each step logs what it read; the token is logged only as *** or null so its value stays
        // out of the log.
        this.version = is.nextShort();Logger.log("version:"+version);
        this.token = is.nextString();Logger.log("token:"+(token == null ? null : "***"));
        this.user = new Account(is);Logger.log("user:"+user);
        this.chatAll = is.nextList(ChatWithUser::new);Logger.log("chatAll:"+chatAll);
        // Reads a list of longs through an inline Reader that calls nextLong for each element.
        this.unknownChatNoList = is.nextList(new Reader<Long>() {@Override public Long read(ReadStream is2) {return is2.nextLong();}});
        Logger.log("unknownChatNoList:"+unknownChatNoList);
        this.needPush = is.nextBoolean();
        this.serverNo = is.nextLong();
        this.control = new Control(is);

        this.mafiaGameInfoList = is.nextList(MafiaGameInfo::new);
        this.bubbleInfoList = is.nextList(BubbleInfo::new);
        this.phone = is.nextString();
        this.needPhoneAuth = is.nextBoolean();
        this.adClearAt = is.nextLong();
        // Keys are read with nextLong and values with the ChatLogin stream constructor.
        this.chatLoginMap = is.nextMap(ReadStream::nextLong, ChatLogin::new);
        // OptionalModel is handed the stream and Profile::new to read the master profile.
        this.master = new OptionalModel<>(is, Profile::new);
        this.termsAgree = is.nextBoolean();
    }

    public Login(int clientVersion, String token, Account user, List<ChatWithUser> chatAll, List<Long> unknownChatNoList, boolean needPush,
                 long serverNo, Control control,
                 List<MafiaGameInfo> mafiaGameInfoList,
                 List<BubbleInfo> bubbleInfoList,
                 String phone,
                 boolean needPhoneAuth,
                 long adClearAt,
                 Map<Long, ChatLogin> chatLoginMap,
                 OptionalModel<Profile> master,
                 boolean termsAgree
    ) {
        this.clientVersion = clientVersion;
        this.version = VERSION;
        this.token = token;
        this.user = user;
        this.chatAll = chatAll;
        this.unknownChatNoList = unknownChatNoList;
        this.needPush = needPush;
        this.serverNo = serverNo;
        this.control = control;
        this.mafiaGameInfoList = mafiaGameInfoList;
        this.bubbleInfoList = bubbleInfoList;
        this.phone = phone;
        this.needPhoneAuth = needPhoneAuth;
        this.adClearAt = adClearAt;
        this.chatLoginMap = chatLoginMap;
        this.master = master;
        this.termsAgree = termsAgree;
    }

    @Override
    public void write(WriteStream os) {
        // Field order here must match the reading constructor; the first value is the constant
        // VERSION, not the version field.
        os.write(VERSION, token, user, chatAll, unknownChatNoList, needPush, serverNo, control,
                mafiaGameInfoList, bubbleInfoList, phone, needPhoneAuth, adClearAt, chatLoginMap, master, termsAgree );
    }

    @Override
    public String toString() {
        return "Login{" +
                "clientVersion=" + clientVersion +
                ", token='" + token + '\'' +
                ", user=" + user +
                ", chatAll=" + chatAll +
                ", unknownChatNoList=" + unknownChatNoList +
                ", needPush=" + needPush +
                ", version=" + version +
                ", serverNo=" + serverNo +
                ", control=" + control +
                ", phone='" + phone + '\'' +
                ", mafiaGameInfoList=" + mafiaGameInfoList +
                ", bubbleInfoList=" + bubbleInfoList +
                ", needPhoneAuth=" + needPhoneAuth +
                ", adClearAt=" + adClearAt +
                ", chatLoginMap=" + chatLoginMap +
                ", master=" + master +
                ", termsAgree=" + termsAgree +
                '}';
    }
}
