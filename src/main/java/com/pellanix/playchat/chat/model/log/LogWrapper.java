/*
 * Base for each chat log wrapper. It holds the wrapped log, exposes its common numbers, turns it
 * into a local storage row, and picks the concrete wrapper subclass for a log. wrap looks up the
 * Wrapper constant whose logType equals the log's type and lets that constant build the subclass.
 * A null or unlisted type falls back to UnknownLogWrapper. Subclasses decide sending state,
 * ownership and display text.
 */
package com.pellanix.playchat.chat.model.log;

import android.content.ContentValues;

import java.io.IOException;

import net.sylania.memberplay.model.log.Answer;
import net.sylania.memberplay.model.log.Dice;
import net.sylania.memberplay.model.log.Draw;
import net.sylania.memberplay.model.log.GameMessage;
import net.sylania.memberplay.model.log.Image;
import net.sylania.memberplay.model.log.ImageBlind;
import net.sylania.memberplay.model.log.Join;
import net.sylania.memberplay.model.log.Left;
import net.sylania.memberplay.model.log.Log;
import net.sylania.memberplay.model.log.Message;
import net.sylania.memberplay.model.log.MessageBlind;
import net.sylania.memberplay.model.log.Notice;
import net.sylania.memberplay.model.log.Notice2;
import net.sylania.memberplay.model.log.Notice3;
import net.sylania.memberplay.model.log.NoticeButton;
import net.sylania.memberplay.model.log.NoticeButton2;
import net.sylania.memberplay.model.log.Question;
import net.sylania.memberplay.model.log.Vote;
import net.sylania.memberplay.model.log.VoteDone;
import net.sylania.memberplay.model.mafia.MafiaNotice;
import net.sylania.streamprotocol.FileHelper;

public abstract class LogWrapper<T extends Log> {
    /**
     * Public and final, so holders such as VoteHolder read log fields directly; subclasses narrow
     * its type through T.
     */
    public final T log;

    protected LogWrapper(T log) {
        this.log = log;
    }

    public final int getClientNo() {
        return this.log.clientNo;
    }

    public final long getNo() {
        return this.log.getNo();
    }

    public final long getChatNo() {
        return this.log.chatNo;
    }

    public final int getCreateSeconds() {
        return this.log.getCreateSeconds();
    }

    /**
     * Image wrappers answer this from a held bitmap and message wrappers from a constructor flag;
     * the other wrappers shown here return false.
     */
    public abstract boolean isSending();

    /**
     * Most subclasses shown here compare ChatManager's account number with the log user's, while
     * notice-style wrappers return false.
     */
    public abstract boolean isMine();

    /**
     * May be null: LeftLogWrapper returns null when there is neither type text nor a message.
     */
    public abstract String getMessage();

    /**
     * Row for local storage. chat_no, type and no become their own columns, and the whole log is
     * serialized into log_blob.
     */
    public ContentValues createContentValues() throws IOException {
        ContentValues values = new ContentValues();
        values.put("chat_no", this.log.chatNo);
        // The stored type is the Log.Type's value field.
        values.put("type", this.log.type.value);
        values.put("no", this.log.getNo());
        // Serialization by FileHelper.write can throw IOException, which reaches the caller
        // through the throws clause.
        values.put("log_blob", FileHelper.write(this.log));
        return values;
    }

    /**
     * Returns a raw LogWrapper, so callers cast to the subclass they expect; the cast inside each
     * constant throws ClassCastException if a log's class does not match its type.
     */
    public static LogWrapper wrap(Log log) {
        return Wrapper.get(log.type).wrapInner(log);
    }

    @Override
    public String toString() {
        return "LogWrapper{log=" + this.log + "}";
    }

    /**
     * One constant per log type, each building its wrapper in wrapInner; a log type with no
     * constant here is wrapped as UnknownLogWrapper.
     */
    enum Wrapper {
        JOIN(Log.Type.JOIN) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new JoinLogWrapper((Join) log);
            }
        },
        LEFT(Log.Type.LEFT) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new LeftLogWrapper((Left) log);
            }
        },
        MESSAGE(Log.Type.MESSAGE) {
            @Override
            LogWrapper wrapInner(Log log) {
                // Wrapped message logs always get sending false; a sending wrapper has to be built
                // through the public constructor with true.
                return new MessageLogWrapper<Message>((Message) log, false);
            }
        },
        MESSAGE_BLIND(Log.Type.MESSAGE_BLIND) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new MessageBlindLogWrapper((MessageBlind) log, false);
            }
        },
        IMAGE(Log.Type.IMAGE) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new ImageLogWrapper<Image>((Image) log);
            }
        },
        IMAGE_BLIND(Log.Type.IMAGE_BLIND) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new ImageBlindLogWrapper((ImageBlind) log);
            }
        },
        NOTICE(Log.Type.NOTICE) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new NoticeLogWrapper((Notice) log);
            }
        },
        NOTICE2(Log.Type.NOTICE2) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new Notice2LogWrapper((Notice2) log);
            }
        },
        NOTICE3(Log.Type.NOTICE3) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new Notice3LogWrapper((Notice3) log);
            }
        },
        DICE(Log.Type.DICE) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new DiceLogWrapper((Dice) log);
            }
        },
        QUESTION(Log.Type.QUESTION) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new QuestionLogWrapper((Question) log);
            }
        },
        ANSWER(Log.Type.ANSWER) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new AnswerLogWrapper((Answer) log);
            }
        },
        DRAW(Log.Type.DRAW) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new DrawLogWrapper((Draw) log);
            }
        },
		VOTE(Log.Type.VOTE) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new VoteLogWrapper((Vote) log);
            }
        },
		VOTE_DONE(Log.Type.VOTE_DONE) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new VoteDoneLogWrapper((VoteDone) log);
            }
        },
		GAME_MESSAGE(Log.Type.GAME_MESSAGE) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new GameMessageWrapper((GameMessage) log);
            }
        },
        MAFIA_NOTICE(Log.Type.MAFIA_NOTICE) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new MafiaNoticeWrapper((MafiaNotice) log);
            }
        },
        NOTICE_BUTTON(Log.Type.NOTICE_BUTTON) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new NoticeButtonLogWrapper((NoticeButton) log);
            }
        },
        NOTICE_BUTTON2(Log.Type.NOTICE_BUTTON2) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new NoticeButton2LogWrapper((NoticeButton2) log);
            }
        },
        /**
         * Catch-all with no log type; get returns it for null or unmatched types, and its null
         * logType never matches inside the loop because type is non-null by then.
         */
        UNKNOWN(null) {
            @Override
            LogWrapper wrapInner(Log log) {
                return new UnknownLogWrapper(log);
            }
        },
        ;

        public final Log.Type logType;

        Wrapper(Log.Type logType) {
            this.logType = logType;
        }

        abstract LogWrapper wrapInner(Log log);

        /**
         * Scans every constant in declaration order and takes the first whose logType is type:
         * Log.Type.DICE yields DICE, which then builds a DiceLogWrapper.
         */
        private static Wrapper get(Log.Type type) {
            // A null type goes straight to UNKNOWN without scanning.
            if (type == null) return Wrapper.UNKNOWN;

            for (Wrapper wrapper : Wrapper.values()) {
                if (wrapper.logType == type) return wrapper;
            }

            return Wrapper.UNKNOWN;
        }
    }
}
