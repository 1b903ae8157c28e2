/*
 * Base RecyclerView holder for chat log rows, with a nested enum that maps each log wrapper to the
 * holder class that draws it. Callers pick a Type through parse, build the holder with create, and
 * bind it with updateBase. updateBase fills the shared date, time and sending views, records
 * lastLog, then hands off to the subclass update. The long-press listener set in the constructor
 * reads lastLog when pressed, builds a menu from getCopyText and getReportTargetUser, and routes
 * the choice to onMenuSelected. The report path collects a bitmap of the list and a text
 * transcript, asks for a reason in a dialog, then uploads the image before sending the report.
 */
package com.pellanix.playchat.chat.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.chat.model.log.AnswerLogWrapper;
import com.pellanix.playchat.chat.model.log.DiceLogWrapper;
import com.pellanix.playchat.chat.model.log.DrawLogWrapper;
import com.pellanix.playchat.chat.model.log.GameMessageWrapper;
import com.pellanix.playchat.chat.model.log.ImageLogWrapper;
import com.pellanix.playchat.chat.model.log.JoinLogWrapper;
import com.pellanix.playchat.chat.model.log.LeftLogWrapper;
import com.pellanix.playchat.chat.model.log.LogWrapper;
import com.pellanix.playchat.chat.model.log.MafiaNoticeWrapper;
import com.pellanix.playchat.chat.model.log.MessageLogWrapper;
import com.pellanix.playchat.chat.model.log.Notice2LogWrapper;
import com.pellanix.playchat.chat.model.log.Notice3LogWrapper;
import com.pellanix.playchat.chat.model.log.NoticeButton2LogWrapper;
import com.pellanix.playchat.chat.model.log.NoticeButtonLogWrapper;
import com.pellanix.playchat.chat.model.log.NoticeLogWrapper;
import com.pellanix.playchat.chat.model.log.QuestionLogWrapper;
import com.pellanix.playchat.chat.model.log.VoteDoneLogWrapper;
import com.pellanix.playchat.chat.model.log.VoteLogWrapper;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.common.imageupload.ImageUploadHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.sylania.memberplay.ChatUserHelper;
import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.log.Log;
import net.sylania.memberplay.model.log.Notice2;
import net.sylania.memberplay.model.log.Notice2Helper;
import net.sylania.memberplay.model.log.NoticeButton;
import net.sylania.memberplay.model.log.NoticeButtonHelper;

/**
 * T is the wrapper type a subclass draws, so update, getCopyText, getReportTargetUser and
 * onMenuSelected take that wrapper without casts.
 */
public abstract class LogViewHolder<T extends LogWrapper> extends RecyclerView.ViewHolder {
    /**
     * Each constant pairs accept, a test on a log wrapper, with create, which builds the matching
     * holder inside the given parent.
     */
    public enum Type {
        /**
         * Join logs are split by ownership: a JoinLogWrapper whose isMine is true lands here, and
         * the same wrapper with isMine false lands in JOIN_OTHER.
         */
        JOIN_ME {
            @Override
            boolean accept(LogWrapper log) {
                if (!log.isMine()) {
                    return false;
                }
                return log instanceof JoinLogWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new JoinMeHolder(parent);
            }
        },
        JOIN_OTHER {
            @Override
            boolean accept(LogWrapper log) {
                if (log.isMine()) {
                    return false;
                }
                return log instanceof JoinLogWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new JoinOtherHolder(parent);
            }
        },
        LEFT {
            @Override
            boolean accept(LogWrapper log) {
                return log instanceof LeftLogWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new LeftHolder(parent);
            }
        },
        NOTIFY {
            @Override
            boolean accept(LogWrapper log) {
                return log instanceof NoticeLogWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new NoticeHolder(parent);
            }
        },
        NOTICE2 {
            @Override
            boolean accept(LogWrapper log) {
                return log instanceof Notice2LogWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new Notice2Holder(parent);
            }
        },
        NOTICE3 {
            @Override
            boolean accept(LogWrapper log) {
                return log instanceof Notice3LogWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new Notice3Holder(parent);
            }
        },
        /**
         * Messages and images are split by isMine like joins, so the user's own rows and other
         * people's rows get different holder classes.
         */
        MESSAGE_ME {
            @Override
            boolean accept(LogWrapper log) {
                if (!(log instanceof MessageLogWrapper)) {
                    return false;
                }
                return log.isMine();
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new MessageMeHolder(parent);
            }
        },
        MESSAGE_OTHER {
            @Override
            boolean accept(LogWrapper log) {
                if (!(log instanceof MessageLogWrapper)) {
                    return false;
                }
                return !log.isMine();
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new MessageOtherHolder(parent);
            }
        },
        IMAGE_ME {
            @Override
            boolean accept(LogWrapper log) {
                if (!(log instanceof ImageLogWrapper)) {
                    return false;
                }
                return log.isMine();
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new ImageMeHolder(parent);
            }
        },
        IMAGE_OTHER {
            @Override
            boolean accept(LogWrapper log) {
                if (!(log instanceof ImageLogWrapper)) {
                    return false;
                }
                return !log.isMine();
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new ImageOtherHolder(parent);
            }
        },
        DICE {
            @Override
            boolean accept(LogWrapper log) {
                return log instanceof DiceLogWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new DiceHolder(parent);
            }
        },
        QUESTION {
            @Override
            boolean accept(LogWrapper log) {
                return log instanceof QuestionLogWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new QuestionHolder(parent);
            }
        },
        ANSWER {
            @Override
            boolean accept(LogWrapper log) {
                return log instanceof AnswerLogWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new AnswerHolder(parent);
            }
        },
        DRAW {
            @Override
            boolean accept(LogWrapper log) {
                return log instanceof DrawLogWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new DrawHolder(parent);
            }
        },
        VOTE {
            @Override
            boolean accept(LogWrapper log) {
                return log instanceof VoteLogWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new VoteHolder(parent);
            }
        },
        VOTE_DONE {
            @Override
            boolean accept(LogWrapper log) {
                return log instanceof VoteDoneLogWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new VoteDoneHolder(parent);
            }
        },
        GAME_MESSAGE {
            @Override
            boolean accept(LogWrapper log) {
                return log instanceof GameMessageWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new GameMessageHolder(parent);
            }
        },
        MAFIA_NOTICE {
            @Override
            boolean accept(LogWrapper log) {
                return log instanceof MafiaNoticeWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new MafiaNoticeHolder(parent);
            }
        },
        NOTICE_BUTTON {
            @Override
            boolean accept(LogWrapper log) {
                return log instanceof NoticeButtonLogWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new NoticeButtonHolder(parent);
            }
        },
        NOTICE_BUTTON2 {
            @Override
            boolean accept(LogWrapper log) {
                return log instanceof NoticeButton2LogWrapper;
            }

            @Override
            public LogViewHolder create(ViewGroup parent) {
                return new NoticeButton2Holder(parent);
            }
        },
        ;

        abstract boolean accept(LogWrapper log);

        public abstract LogViewHolder create(ViewGroup parent);

        /**
         * Tries the constants in declaration order and returns the first that accepts, so if one
         * wrapper class extends another, the constant listed first wins. For example, a
         * MessageLogWrapper with isMine false is rejected by MESSAGE_ME and taken by
         * MESSAGE_OTHER, unless an earlier constant also accepts it. A wrapper that no constant
         * accepts falls back to NOTIFY.
         */
        public static Type parse(LogWrapper log) {
            for (Type type : values()) {
                if (type.accept(log)) {
                    return type;
                }
            }
            return NOTIFY;
        }
    }

    /**
     * Log most recently bound by updateBase and null before the first bind. The long-press menu
     * reads it at press time, so a recycled holder acts on the row it currently shows.
     */
    protected T lastLog;
    /**
     * These views are looked up by id and stay null when a layout lacks them, which is why
     * updateBase checks each one before use.
     */
    private final TextView timeView;
    private final TextView dateView;
    private final View sendingView;
    private final View layoutDate;
    /**
     * Root item view; subclass constructors look up their own child views from it.
     */
    public final View convertView;

    protected LogViewHolder(View convertView) {
        super(convertView);
        this.convertView = convertView;
        timeView = convertView.findViewById(R.id.textView_time);
        sendingView = convertView.findViewById(R.id.textView_sending);
        dateView = convertView.findViewById(R.id.textView_date);
        layoutDate = convertView.findViewById(R.id.layout_date);
        // The menu is registered before any bind, so the listener reads lastLog lazily rather than
        // capturing a log.
        bindMenu(convertView);
    }

    /**
     * Subclass hook for row content. updateBase calls it after lastLog and the shared views are
     * set, so binding should go through updateBase.
     */
    public abstract void update(T log, boolean showNick, boolean showProfileImage);

    /**
     * date shows the day header and time the clock label. Both come from the log's creation
     * seconds times 1000L, the milliseconds Date expects; for example, 90 seconds becomes 90000
     * ms. SimpleDateFormat here uses the device's default locale and time zone.
     */
    public void updateBase(T log, boolean date, boolean time, boolean showNick, boolean showProfileImage) {
        lastLog = log;
        if (layoutDate != null) {
            if (date) {
                layoutDate.setVisibility(View.VISIBLE);
                dateView.setText(new SimpleDateFormat("yyyy-MM-dd EE").format(new Date(log.getCreateSeconds() * 1000L)));
            } else {
                layoutDate.setVisibility(View.GONE);
            }
        }
        if (timeView != null) {
            if (time) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(new SimpleDateFormat("HH:mm").format(new Date(log.getCreateSeconds() * 1000L)));
            } else {
                // The time label is made INVISIBLE so it keeps its space in the layout, while the
                // date header above is GONE and takes none.
                timeView.setVisibility(View.INVISIBLE);
            }
        }
        if (sendingView != null) {
            // This check comes after the time step so a pending send overrides it: the sending
            // marker replaces the time label, which is removed with GONE even when time is true.
            if (log.isSending()) {
                sendingView.setVisibility(View.VISIBLE);
                if (timeView != null) {timeView.setVisibility(View.GONE);}
            } else {
                sendingView.setVisibility(View.GONE);
            }
        }

        // Runs last, so update can rely on lastLog already pointing at this log.
        update(log, showNick, showProfileImage);
    }

    /**
     * Attaches a long-press handler to the given view that shows a dialog of the entries from
     * getMenuTitlePairList for the current lastLog.
     */
    public void bindMenu(View button) {
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                // The menu is rebuilt on each press, so its entries follow the row shown; an empty
                // list shows no dialog.
                List<Pair<Integer, String>> list = getMenuTitlePairList(lastLog);
                if (list.size() == 0) {
                    return false;
                }

                /* 배열로 변환 */
                String[] items = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    items[i] = list.get(i).second;
                }

                new AlertDialog.Builder(v.getContext())
                        .setTitle(R.string.txt_job_select)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                // which is the index into items, and the same index into list
                                // gives the string resource id that onMenuSelected switches on.
                                onMenuSelected(lastLog, list.get(which).first);
                            }
                        })
                        .show();
                // Returns false even after showing the dialog, so the long press is reported to
                // the view system as not consumed.
                return false;
            }
        });
    }

    /**
     * Each pair holds a string resource id, used as the menu key, and its text, used as the label.
     * Copy is listed when getCopyText is non-null and Report when getReportTargetUser is non-null,
     * in that order. With the base methods both returning null, the list is empty and no menu
     * appears.
     */
    public List<Pair<Integer, String>> getMenuTitlePairList(T log) {
        List<Pair<Integer, String>> list = new ArrayList<>();

        String copyText = getCopyText(log);
        if (copyText != null) {
            list.add(new Pair<>(R.string.txt_copy, C.context().getString(R.string.txt_copy)));
        }

        ChatUser reportTargetUser = getReportTargetUser(log);
        if (reportTargetUser != null) {
            list.add(new Pair<>(R.string.txt_report, C.context().getString(R.string.txt_report)));
        }
        return list;
    }

    /**
     * Base rows offer no Copy entry; subclasses return the text to copy.
     */
    public String getCopyText(T log) {
        return null;
    }

    /**
     * Base rows offer no Report entry; subclasses return the user a report targets.
     */
    public ChatUser getReportTargetUser(T log) {
        return null;
    }

    /**
     * Keeps join logs, private Notice2 logs and private notice-button logs (HTML or message) out
     * of the transcript attached to a report; any other log is included.
     */
    private static boolean isSkipReport(LogWrapper log) {
        if (log.log.type == Log.Type.JOIN) {
            return true;
        }
        if (log instanceof Notice2LogWrapper) {
            return ((Notice2LogWrapper) log).log.notice2Type == Notice2Helper.Notice2Type.PRIVATE;
        }
        if (log instanceof NoticeButtonLogWrapper) {
            return ((NoticeButtonLogWrapper) log).log.noticeType == NoticeButtonHelper.Type.PRIVATE_HTML || ((NoticeButtonLogWrapper) log).log.noticeType == NoticeButtonHelper.Type.PRIVATE_MESSAGE;
        }
        return false;
    }

    /**
     * Builds the report form from the target's nick, the evidence bitmap, the reported message and
     * an HTML hint. logMessages is not shown in the form and is only passed on to the request.
     */
    public static void showReportDialog(BaseActivity activity, Bitmap bitmap, LogWrapper log, ChatUser user, String logMessages) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_report, null);
        ((TextView)view.findViewById(R.id.textView_target)).setText(activity.getString(R.string.fmt_report_target, user.profile.member.nick));
        ((ImageView)view.findViewById(R.id.imageView_evidence)).setImageBitmap(bitmap);
        ((TextView)view.findViewById(R.id.textView_log)).setText(activity.getString(R.string.fmt_report_log, log.getMessage()));
        EditText reasonView = view.findViewById(R.id.editText_reason);
        TextView hintView = view.findViewById(R.id.textView_hint);
        hintView.setText(Html.fromHtml(hintView.getContext().getString(R.string.html_report_hint)));

        new AlertDialog.Builder(activity)
                .setTitle(R.string.txt_report)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.txt_report, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String reason = reasonView.getText().toString();
                        // A blank reason stops here with a toast, and nothing is sent.
                        if (TextUtils.isEmpty(reason)) {
                            Toast.makeText(activity, R.string.msg_reason_needed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The chat number and raw Log are taken from the reported log itself and
                        // sent with the transcript and bitmap collected before the dialog opened.
                        requestReport(activity, log.getChatNo(), user, log.getMessage(), log.log, logMessages, bitmap, reason);
                    }
                })
                .show();
    }

    /**
     * titleId is the resource id that getMenuTitlePairList put in the pair; any other id matches
     * no case and does nothing.
     */
    public void onMenuSelected(T log, int titleId) {
        switch (titleId) {
            case R.string.txt_copy: {
                ClipboardManager clipboard = (ClipboardManager)C.context().getSystemService(Context.CLIPBOARD_SERVICE);
                // The copy text serves as both clip label and clip content, and getCopyText is
                // called twice, so it has to return the same text both times.
                ClipData clip = ClipData.newPlainText(getCopyText(log), getCopyText(log));
                clipboard.setPrimaryClip(clip);
                break;
            }
            // The report is dropped without notice at each guard: no target user, no current
            // ChatActivity, or no list bitmap to attach as evidence.
            case R.string.txt_report: {
                ChatUser user = getReportTargetUser(log);
                if (user == null) {return;}
                BaseActivity activity = ChatActivity.getCurrentActivity();
                if (!(activity instanceof ChatActivity)) {return;}
                ChatActivity chatActivity = (ChatActivity)activity;
                Bitmap bitmap = chatActivity.getListBitmap();
                if (bitmap == null) {return;}

                ChatWrapper chatWrapper = ChatManager.getInstance().getChatOrNull(log.getChatNo());
                // Without a loaded chat the log list is empty, so the transcript becomes an empty
                // string.
                List<LogWrapper> reportLogList = chatWrapper != null ? chatWrapper.getReportLogList(log.getNo()) : Collections.<LogWrapper>emptyList();
                StringBuilder logBuilder = new StringBuilder();
                for (LogWrapper reportLog : reportLogList) {
                    if (isSkipReport(reportLog)) { continue; }
                    long date = reportLog.getCreateSeconds() * 1000L;
                    // Each kept log becomes one line, such as [yyyy-MM-dd 14:05]nick:hello. The
                    // nick and colon are added only when AccountableHelper calls back with a user;
                    // otherwise the line is just the bracketed time and the message.
                    logBuilder.append("[").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(date))).append("]");
                    AccountableHelper.ifAccountableUser(reportLog, (logUser)->{
                        // The nick is resolved against the chat model when one is loaded, with
                        // null passed when the chat wrapper is missing.
                        String nick = ChatUserHelper.getNick(logUser, chatWrapper == null ? null : chatWrapper.getChat().chat);
                        logBuilder.append(nick).append((":"));
                    });
                    logBuilder.append(reportLog.getMessage()).append('\n');
                }

                showReportDialog(chatActivity, bitmap, log, user, logBuilder.toString());
                break;
            }
        }
    }

    /**
     * Runs in order: upload the bitmap, then send the report with the uploaded image, wrapped by
     * the activity's loading transformer. The completion toast shows only when the report request
     * emits a value.
     */
    private static void requestReport(BaseActivity activity, long chatNo, ChatUser user, String message, Log extra, String logMessages, Bitmap bitmap, String reason) {
        ImageUploadHelper.upload(chatNo, bitmap)
                .flatMap((image)->O.create(C.conn().requestReport(chatNo, user, message, extra, logMessages, image, reason)))
                .compose(activity::loadingTransformer)
                .subscribe((v)->{
                    Toast.makeText(activity, R.string.msg_report_complete, Toast.LENGTH_SHORT).show();
                });
    }




}
