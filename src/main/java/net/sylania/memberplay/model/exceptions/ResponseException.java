/*
 * Base of the error responses sent over the stream protocol and the entry point for decoding them.
 * Every response starts with a header of an int type code and a short version. parse reads the
 * code and maps it to a Type constant, and that constant's parse builds the matching subclass,
 * which reads its own fields after the header. The subclasses shown write the header through
 * super.write before their own fields, mirroring the read order.
 */
package net.sylania.memberplay.model.exceptions;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.request.StreamResponseException;

public class ResponseException extends StreamResponseException {
    /**
     * Written into every header, while the reading constructor skips the short without checking
     * it.
     */
    public static final short VERSION = 0;

    public final Type type;

    /**
     * Must run only after Type.get has consumed the type code. It reads just the version short and
     * discards it, leaving the stream at the subclass fields.
     */
    protected ResponseException(Type type, ReadStream stream) {
        this.type = type;
        stream.nextShort();
    }

    /**
     * For building a response to send, so nothing is read.
     */
    public ResponseException(Type type) {
        this.type = type;
    }

    public static ResponseException parse(ReadStream stream) {
        // An unknown code makes Type.get return null, and calling parse on that null throws
        // NullPointerException.
        return Type.get(stream).parse(stream);
    }

    @Override
    public String getMessage() {
        // Just the constant's name, such as NO_CHAT, and MessageResponseException appends its
        // text.
        return type.name();
    }

    @Override
    public void write(WriteStream stream) {
        // Header in the order parse reads it: type value, then VERSION.
        stream.write(type.value, VERSION);
    }

    /**
     * Each constant maps a wire code to the class that decodes the rest, with codes 0 to 18 in
     * declaration order. Several types share a class: MESSAGE and ALERT both decode as
     * MessageResponseException, while NEED_PHONE_AUTH carries no body and uses the plain base
     * class.
     */
    public enum Type {
        NO_CHAT(0) {
            @Override
            ResponseException parse(ReadStream stream) {
                return new ResponseException(NO_CHAT, stream);
            }
        }, CHAT_ALREADY_JOIN(1) {
            @Override
            ResponseException parse(ReadStream stream) {
                return new ResponseException(CHAT_ALREADY_JOIN, stream);
            }
        }, CHAT_NO_MEMBER(2) {
            @Override
            ResponseException parse(ReadStream stream) {
                return new ResponseException(CHAT_NO_MEMBER, stream);
            }
        }, WRITE_FAILURE(3) {
            @Override
            ResponseException parse(ReadStream stream) {
                return new ResponseException(WRITE_FAILURE, stream);
            }
        }, SYNC_FAILURE(4) {
            @Override
            ResponseException parse(ReadStream stream) {
                return new ResponseException(SYNC_FAILURE, stream);
            }
        }, ALREADY_MATCHING(5) {
            @Override
            ResponseException parse(ReadStream stream) {
                return new ResponseException(ALREADY_MATCHING, stream);
            }
        }, NO_FILE_SERVER(6) {
            @Override
            ResponseException parse(ReadStream stream) {
                return new ResponseException(NO_FILE_SERVER, stream);
            }
        }, UPGRADE_NEEDED(7) {
            @Override
            ResponseException parse(ReadStream stream) {
                return new ResponseException(UPGRADE_NEEDED, stream);
            }
        }, CHAT_CREATE_LIMIT(8) {
            @Override
            ResponseException parse(ReadStream stream) {
                return new ResponseException(CHAT_CREATE_LIMIT, stream);
            }
        }, ROUTE(9) {
            @Override
            ResponseException parse(ReadStream stream) {
                // RouteException sets its own type to ROUTE.
                return new RouteException(stream);
            }
        }, CHAT_NO_MASTER(10) {
            @Override
            ResponseException parse(ReadStream stream) {
                return new ResponseException(CHAT_NO_MASTER, stream);
            }
        }, CHAT_FORCED_LEFT(11) {
            @Override
            ResponseException parse(ReadStream stream) {
                return new ResponseException(CHAT_FORCED_LEFT, stream);
            }
        }, MESSAGE(12) {
            @Override
            ResponseException parse(ReadStream stream) {
                return new MessageResponseException(MESSAGE, stream);
            }
        }, ALERT(13) {
            @Override ResponseException parse(ReadStream stream) {
                return new MessageResponseException(ALERT, stream);
            }
        }, ALERT2(14) {
            @Override ResponseException parse(ReadStream stream) {
                return new AlertResponseException(ALERT2, stream);
            }
        }, ALERT_WITH_LEFT_BUTTON(15) {
            @Override ResponseException parse(ReadStream stream) {
                return new AlertWithLeftButtonResponseException(ALERT_WITH_LEFT_BUTTON, stream);
            }
        }, NEED_PHONE_AUTH(16) {
            @Override ResponseException parse(ReadStream stream) {
                return new ResponseException(NEED_PHONE_AUTH, stream);
            }
        }, PHONE_AUTH_EXCEPTION(17) {
            @Override ResponseException parse(ReadStream stream) {
                return new PhoneAuthException(PHONE_AUTH_EXCEPTION, stream);
            }
        }, NEED_MASTER_PROFILE(18) {
            @Override ResponseException parse(ReadStream stream) {
                return new ResponseException(NEED_MASTER_PROFILE, stream);
            }
        };

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public static Type get(ReadStream stream) {
            // Linear search over all constants, returning null for a code that none of them holds.
            int key = stream.nextInt();
            for (Type errorType : values()) {
                if (errorType.value == key) return errorType;
            }
            return null;
        }

        /**
         * Package-private, so only this package's constants implement it. Each is called with the
         * stream placed just after the header's type code.
         */
        abstract ResponseException parse(ReadStream stream);
    }
}
