/*
 * Base for all chat log entries and the decoder that turns a stream into the right subclass. Every
 * record starts with a type byte, then a version short, chat number, log number, creation seconds
 * and, from version 1, a client number. Subclasses append their own fields after this header.
 * Log.parse reads the type byte, Type finds the matching constant, and its create calls the
 * subclass stream constructor, which calls the header constructor here first. Writing always
 * stamps the current version, so a decoded older record is written back in the newest layout.
 */
package net.sylania.memberplay.model.log;

import java.io.Serializable;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.mafia.MafiaNotice;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public abstract class Log implements Writer, Serializable {
    /**
     * Stamped on newly built logs and on every write; raising it means readers must handle records
     * at both the old and the new version.
     */
    private static final short VERSION = 2;

    /**
     * The version a record was read with, or VERSION for logs built in code; subclasses such as
     * Left branch on it to skip fields that older records lack.
     */
    public final short version;

    public final Type type;
    public final long chatNo;
    /**
     * The number and creation seconds are the only mutable header fields, changed through the
     * setters below; copies and LocaleLog take their values at construction time.
     */
    private long no;
    private int createSeconds;

    public final int clientNo;

    public void setNo(long no) {
        this.no = no;
    }
    public void setCreateSeconds(int createSeconds) {
        this.createSeconds = createSeconds;
    }
    public int getCreateSeconds() {
        return createSeconds;
    }
    public long getNo() {
        return no;
    }

    /**
     * Type.parse has already consumed the type byte, so reading starts at the version. A version 0
     * record carries no client number, so clientNo becomes 0.
     */
    public Log(Type type, ReadStream readStream) {
        this.type = type;
        this.version = readStream.nextShort();
        this.chatNo = readStream.nextLong();
        this.no = readStream.nextLong();
        createSeconds = readStream.nextInt();
        if (version >= 1)
            clientNo = readStream.nextInt();
        else
            clientNo = 0;
    }

    /**
     * Logs built in code are always at the current version.
     */
    public Log(Type type, long chatNo, long no, int createSeconds, int clientNo) {
        this.version = VERSION;
        this.type = type;
        this.chatNo = chatNo;
        this.no = no;
        this.createSeconds = createSeconds;
        this.clientNo = clientNo;
    }

    public static Log parse(ReadStream readStream) {
        return Type.parse(readStream);
    }

    @Override
    public void write(WriteStream writeStream) {
        // Emits VERSION rather than the stored version, so a log read at version 0 is written as
        // version 2 with clientNo 0, and subclasses then add their fields in the newest layout.
        writeStream.write(type, VERSION, chatNo, no, createSeconds, clientNo);
    }

    @Override
    public String toString() {
        return "Log{" +
                "type=" + type +
                ", chatNo=" + chatNo +
                ", no=" + no +
                ", createSeconds=" + createSeconds +
                ", clientNo=" + clientNo +
                '}';
    }

    /**
     * Each constant pairs a wire byte with a create method that builds the matching subclass. The
     * bytes run from 0 to 19 in declaration order and must stay unique, since both parse methods
     * return the first match.
     */
    public enum Type implements Writer {
        MESSAGE((byte) 0) {
            @Override
            public Log create(ReadStream readStream) {
                return new Message(readStream);
            }
        },
        LEFT((byte) 1) {
            @Override
            public Log create(ReadStream readStream) {
                return new Left(readStream);
            }
        },
        JOIN((byte) 2) {
            @Override
            public Log create(ReadStream readStream) {
                return new Join(readStream);
            }
        },
        IMAGE((byte) 3) {
            @Override
            public Log create(ReadStream readStream) {
                return new Image(readStream);
            }
        },
        NOTICE((byte) 4) {
            @Override
            Log create(ReadStream readStream) {
                return new Notice(readStream);
            }
        },
        DICE((byte) 5) {
            @Override
            Log create(ReadStream readStream) {
                return new Dice(readStream);
            }
        },
        QUESTION((byte) 6) {
            @Override
            Log create(ReadStream readStream) {
                return new Question(readStream);
            }
        },
        ANSWER((byte) 7) {
            @Override
            Log create(ReadStream readStream) {
                return new Answer(readStream);
            }
        },
        DRAW((byte) 8) {
            @Override
            Log create(ReadStream readStream) {
                return new Draw(readStream);
            }
        },
        VOTE((byte) 9) {
            @Override
            Log create(ReadStream readStream) {
                return new Vote(readStream);
            }
        },
        VOTE_DONE((byte) 10) {
            @Override
            Log create(ReadStream readStream) {
                return new VoteDone(readStream);
            }
        },
        GAME_MESSAGE((byte) 11) {
            @Override
            Log create(ReadStream readStream) {
                return new GameMessage(readStream);
            }
        },
        NOTICE2((byte) 12) {
            @Override
            Log create(ReadStream readStream) {
                return new Notice2(readStream);
            }
        },
        MAFIA_NOTICE((byte) 13) {
            @Override
            Log create(ReadStream readStream) {
                return new MafiaNotice(readStream);
            }
        },
        NOTICE3((byte) 14) {
            @Override
            Log create(ReadStream readStream) {
                return new Notice3(readStream);
            }
        },
        NOTICE_BUTTON((byte) 15) {
            @Override
            Log create(ReadStream readStream) {
                return new NoticeButton(readStream);
            }
        },
        NOTICE_BUTTON2((byte) 16) {
            @Override
            Log create(ReadStream readStream) {
                return new NoticeButton2(readStream);
            }
        },
        IMAGE_BLIND((byte) 17) {
            @Override
            Log create(ReadStream readStream) {
                return new ImageBlind(readStream);
            }
        },
        MESSAGE_BLIND((byte) 18) {
            @Override
            Log create(ReadStream readStream) {
                return new MessageBlind(readStream);
            }
        },
        LOCALE_LOG((byte) 19) {
            @Override
            Log create(ReadStream readStream) {
                return new LocaleLog(readStream);
            }
        },;

        public final byte value;

        Type(byte value) {
            this.value = value;
        }

        abstract Log create(ReadStream readStream);

        @Override
        public void write(WriteStream writeStream) {
            writeStream.write(value);
        }

        /**
         * Maps a byte to its constant without reading anything, and returns null for bytes outside
         * the table.
         */
        public static Type parse(byte value) {
            for (Type type : Type.values())
                if (type.value == value)
                    return type;
            return null;
        }

        /**
         * Reads one byte and, for a known type, hands the rest of the stream to that type's
         * constructor; an unknown byte returns null with only that byte consumed. For example,
         * byte 18 builds a MessageBlind and byte 20 gives null.
         */
        public static Log parse(ReadStream readStream) {
            byte value = readStream.nextByte();
            for (Type type : Type.values())
                if (type.value == value)
                    return type.create(readStream);
            return null;
        }
    }

    /**
     * Defaults for entries without an owner or an image; subclasses with an owner and Image
     * override them, and LocaleLog forwards them to its wrapped log.
     */
    public ChatUser getOwner() { return null; }
    public boolean isImage() { return false; }
}
