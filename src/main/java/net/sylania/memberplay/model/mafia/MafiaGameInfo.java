/*
 * A snapshot of one mafia game for a chat, sent over the stream protocol. It carries page html,
 * button labels, a timer format and millisecond value, the live or dead state of each account
 * keyed by a long, and a night flag. The stream constructor and write use the same field order, so
 * change them together.
 */
package net.sylania.memberplay.model.mafia;

import java.util.Map;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class MafiaGameInfo implements Writer {

    public final long chatNo;
    public final String html;
    public final String button;
    public final String timerFormat;
    public final long timerMillis;
    public final Map<Long, MafiaGameHelper.AccountState> accountStateMap;
    public final boolean night;
    public final String buttonSub;

    public MafiaGameInfo(long chatNo, String html, String button, String timerFormat, long timerMillis, Map<Long, MafiaGameHelper.AccountState> accountStateMap, boolean night, String buttonSub) {
        this.chatNo = chatNo;
        this.html = html;
        this.button = button;
        this.timerFormat = timerFormat;
        this.timerMillis = timerMillis;
        this.accountStateMap = accountStateMap;
        this.night = night;
        this.buttonSub = buttonSub;
    }

    /**
     * Fields are read in exactly the order write emits them. The map is read as long keys mapped
     * to values decoded by AccountState.parse.
     */
    public MafiaGameInfo(ReadStream stream) {
        chatNo = stream.nextLong();
        html = stream.nextString();
        button = stream.nextString();
        timerFormat = stream.nextString();
        timerMillis = stream.nextLong();
        accountStateMap = stream.nextMap(ReadStream::nextLong, MafiaGameHelper.AccountState::parse);
        night = stream.nextBoolean();
        buttonSub = stream.nextString();
    }

    /**
     * Builds a state-only snapshot: the text fields stay null, timerMillis is -1 and night is
     * true, so only chatNo and the account states carry data.
     */
    public MafiaGameInfo(long chatNo, Map<Long, MafiaGameHelper.AccountState> accountStateMap) {
        this.chatNo = chatNo;
        this.html = null;
        this.button = null;
        this.timerFormat = null;
        this.timerMillis = -1;
        this.accountStateMap = accountStateMap;
        this.night = true;
        this.buttonSub = null;
    }

    @Override
    public void write(WriteStream stream) {
        // This order is the wire layout that the stream constructor reads back.
        stream.write(chatNo, html, button, timerFormat, timerMillis, accountStateMap, night, buttonSub);
    }

    @Override
    public String toString() {
        return "MafiaGameInfo{" +
                "chatNo=" + chatNo +
                ", html='" + html + '\'' +
                ", button='" + button + '\'' +
                ", timerFormat='" + timerFormat + '\'' +
                ", timerMillis=" + timerMillis +
                ", accountStateMap=" + accountStateMap +
                ", night=" + night +
                ", buttonSub='" + buttonSub + '\'' +
                '}';
    }
}
