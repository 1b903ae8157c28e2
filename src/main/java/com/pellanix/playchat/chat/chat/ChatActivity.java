/*
 * Hosts one chat room screen. It looks up the chat wrapper by the number in the launch intent,
 * registers itself as that wrapper's view, and draws the log list, the input bar, the mafia game
 * banner and the blind-chat toggle. The wrapper pushes data back through the ChatView callbacks
 * (onLogs, onLog, replace, remove, onChatUpdated and the others). The activity tracks whether the
 * list sits at its bottom, and uses that to choose between auto-scrolling and a new-message
 * banner. Text, image and game sends all pass through showPayableDialog, and the static market
 * helpers near the end can be called from any BaseActivity.
 */
package com.pellanix.playchat.chat.chat;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.AdClearAdapter;
import com.pellanix.playchat.chat.BubbleMarketAdapter;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.FontColorAdapter;
import com.pellanix.playchat.chat.holder.ProfileViewHolder;
import com.pellanix.playchat.chat.model.ChatView;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.chat.model.log.ImageBlindLogWrapper;
import com.pellanix.playchat.chat.model.log.ImageLogWrapper;
import com.pellanix.playchat.chat.model.log.LogWrapper;
import com.pellanix.playchat.chat.view.ChatViewActivity;
import com.pellanix.playchat.chat.vote.VoteHelper;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.MetaHelper;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.common.Utils;
import com.pellanix.playchat.common.imageupload.ImageUploadFragment;
import com.pellanix.playchat.mafia.MafiaHelper;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.sylania.memberplay.PointHelper;
import net.sylania.memberplay.model.AdClearInfo;
import net.sylania.memberplay.model.AdClearItem;
import net.sylania.memberplay.model.ChatFontColor;
import net.sylania.memberplay.model.ChatFontColorHelper;
import net.sylania.memberplay.model.ChatFontColorType;
import net.sylania.memberplay.model.ChatFontColorWithType;
import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.Control;
import net.sylania.memberplay.model.Empty;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.bubble.Bubble;
import net.sylania.memberplay.model.bubble.BubbleHelper;
import net.sylania.memberplay.model.bubble.BubbleMarket;
import net.sylania.memberplay.model.log.Image;
import net.sylania.memberplay.model.log.ImageBlind;
import net.sylania.memberplay.model.mafia.MafiaGameInfo;

public class ChatActivity extends BaseActivity implements ChatView {

    /**
     * Captures what the log list currently shows as an immutable ARGB_8888 bitmap, or returns null
     * when onCreate has not assigned the list. The drawing cache is built, copied and then
     * destroyed, so the cache memory is released while the caller keeps a bitmap of its own.
     */
    public Bitmap getListBitmap() {
        if (recyclerView == null) {
            return null;
        }

        recyclerView.buildDrawingCache(true);
        // The copy is taken before destroyDrawingCache, because that call releases the cache
        // bitmap and a direct reference to it would then be unusable.
        Bitmap bitmap = recyclerView.getDrawingCache(true)
                .copy(Bitmap.Config.ARGB_8888, false);
        recyclerView.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Extra key written by newIntent and read back in onCreate; both sides must use this same
     * constant.
     */
    private static final String KEY_CHATNO = "KEY_CHATNO";
    /**
     * Set once in onCreate from ChatManager. When the lookup fails, the activity finishes before
     * any view or listener is wired, which is why the lifecycle methods further down check it for
     * null.
     */
    private ChatWrapper chat;
    private RecyclerView recyclerView;
    private LogAdapter adapter;
    private View sendView;
    private EditText editText;
    private ImageView buttonImage;
    private View layoutEdit;
    private long chatNo;
    /**
     * Item count recorded just before a load of older logs that was started by reaching the top of
     * the list. onLogs compares it with the new count to keep the reader's place, then sets it
     * back to -1, which means no load is pending.
     */
    private int loadMoreSize = -1;
    private Button buttonMafia;
    private Button buttonMafiaSub;
    private View layoutNewMessage;
    private View layoutMafia;
    private TextView textViewNewMessage;
    private ImageView imageViewNewMessageProfile;
    private TextView textViewMafiaNotice;
    private TextView textViewMafiaTime;

    /**
     * Countdown tick for the mafia banner. onMafiaGameUpdated removes any queued copy before it
     * posts a new one, so at most one tick waits on textViewMafiaTime at a time.
     */
    private Runnable mafiaUpdateCallback = new Runnable() {
        @Override
        public void run() {
            onMafiaGameUpdated();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to -1 when the extra is missing; getChatOrNull then decides whether a chat
        // exists for that number.
        chatNo = getIntent().getLongExtra(KEY_CHATNO, -1);
        chat = ChatManager.getInstance().getChatOrNull(chatNo);
        // Returning here before setContentView leaves every view field unassigned, so nothing
        // below may run for an unknown chat.
        if (chat == null) {
            finish();
            return;
        }

        // Each subscription is passed to disposable as soon as it is made. onBackpressureDrop
        // discards events that come faster than they are handled, which costs nothing here because
        // the handlers only finish the screen or refresh the menu.
        chat.destroySubject.onBackpressureDrop()
                .observeOn(O.main())
                .doOnSubscribe(this::disposable)
                .subscribe((ign) -> {
                    finish();
                });

        // Push and favorites changes only alter menu items, so invalidating the options menu is
        // enough: onPrepareOptionsMenu then reads the current state again.
        chat.pushOnOffSubject.onBackpressureDrop()
                .observeOn(O.main())
                .doOnSubscribe(this::disposable)
                .subscribe((ign) -> {
                    invalidateOptionsMenu();
                });

        chat.favoritesSubject.onBackpressureDrop()
                .observeOn(O.main())
                .doOnSubscribe(this::disposable)
                .subscribe((ign) -> {
                    invalidateOptionsMenu();
                });

        // The layout must be set before any findViewById call below, or those lookups find no
        // views.
        setContentView(R.layout.activity_chat);

        // Ads are set up only when the AD control flag is on, and the AD_TOP flag is passed
        // through to initAds.
        if (C.getControl().isOn(Control.Flag.AD)) {
            initAds(C.getControl().isOn(Control.Flag.AD_TOP));
        }

        setSupportActionBar(findViewById(R.id.toolbar));
        enableHomeBackButton();
        sendView = findViewById(R.id.button_send);
        sendView.setOnClickListener((View v) -> {
            sendMessage();
        });
        editText = findViewById(R.id.editText);
        // Enforces a 30-line limit on the message box. beforeTextChanged takes a snapshot only
        // while the box has at most 30 lines, so previousString always holds the last content
        // within the limit. When an edit pushes the box past 30 lines, afterTextChanged puts that
        // snapshot back, moves the cursor to the end and shows a toast. For example, pasting 40
        // lines into a 5-line draft restores the 5 lines.
        editText.addTextChangedListener(new TextWatcher() {
            String previousString = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (editText.getLineCount() <= 30) {
                    previousString = charSequence.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editText.getLineCount() > 30) {
                    // This setText fires the watcher again. The restored text is within the limit,
                    // so the nested pass only calls updateSendUI and does not loop.
                    editText.setText(previousString);
                    editText.setSelection(editText.length());
                    Toast.makeText(getApplicationContext(), R.string.msg_too_many_contents, Toast.LENGTH_SHORT).show();
                } else {
                    updateSendUI();
                }
            }
        });
        buttonImage = findViewById(R.id.button_image);
        buttonImage.setOnClickListener((View v) -> {
            // The image and game buttons both go through showPayableDialog, so payable accounts
            // confirm the cost before the album picker or the game list opens.
            showPayableDialog(this::requestAlbum);
        });

        View buttonCasino = findViewById(R.id.button_casino);
        buttonCasino.setOnClickListener((View v) -> {
            showPayableDialog(ChatActivity.this::requestGame);
        });

        layoutEdit = findViewById(R.id.layout_edit);

        layoutNewMessage = findViewById(R.id.layout_newMessage);
        // Tapping the new-message banner jumps to the newest log. The banner starts hidden and
        // only showNewMessageViewIfNeeded shows it.
        layoutNewMessage.setOnClickListener((View v) -> {
            goLast();
        });
        textViewNewMessage = findViewById(R.id.textView_newMessage);
        layoutNewMessage.setVisibility(View.GONE);

        layoutMafia = findViewById(R.id.layout_mafia);
        // The mafia banner stays hidden until onMafiaGameUpdated finds game info that has HTML
        // text.
        layoutMafia.setVisibility(View.GONE);
        textViewMafiaNotice = findViewById(R.id.textView_mafia_notice);
        textViewMafiaTime = findViewById(R.id.textView_mafia_time);
        buttonMafia = findViewById(R.id.button_mafia);
        buttonMafia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The main button passes false and the sub button passes true as the third
                // argument to MafiaHelper.requestMenu. Otherwise the two calls are the same.
                MafiaHelper.requestMenu(ChatActivity.this, chatNo, false);
            }
        });
        buttonMafiaSub = findViewById(R.id.button_mafia_sub);
        buttonMafiaSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MafiaHelper.requestMenu(ChatActivity.this, chatNo, true);
            }
        });
        imageViewNewMessageProfile = findViewById(R.id.imageView_newMessage_profile);

        adapter = new LogAdapter(chatNo);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Stacking from the end fills the list from the bottom, so a short chat sits against the
        // input bar and the newest log is at the bottom.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // On reaching the top, the current count is saved before older logs are requested below
        // the smallest loaded log number. onLogs uses the saved count to scroll back to where the
        // reader was.
        adapter.setTopReachedListener(() -> {
            loadMoreSize = adapter.getItemCount();
            chat.loadMore(adapter.getMinLogNo());
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // the list counts as at the bottom when the last item lies under the bottom edge
                int offset = recyclerView.computeVerticalScrollOffset();
                int extent = recyclerView.computeVerticalScrollExtent();
                // The probe point is the bottom edge of the visible area, at y = extent. A
                // negative offset moves the probe down by its size; for example, extent 1200 and
                // offset -50 probe at y 1250. When no child lies at that point, for example in a
                // gap below short content, the list counts as at the bottom.
                View view = recyclerView.findChildViewUnder(0, offset < 0 ? extent + offset * -1 : extent);
                if (view != null) {
                    int position = recyclerView.getChildAdapterPosition(view);
                    if (position == adapter.getItemCount() - 1) {
                        // This runs on every scroll event, not only when the state changes, so
                        // onListBottomChanged must cope with repeated calls that carry the same
                        // value.
                        onListBottomChanged(true);
                    } else {
                        onListBottomChanged(false);
                    }
                } else {
                    onListBottomChanged(true);
                }
            }
        });

        ImageView blindImageButton = findViewById(R.id.button_blind_chat);

        // The view model is scoped to this activity and observes its lifecycle. Its two LiveData
        // values alone set the blind button's icon (visibility_off while blind chat is on) and
        // whether the button is shown.
        BlindChatViewModel viewModel = ViewModelProviders.of(this).get(BlindChatViewModel.class);
        getLifecycle().addObserver(viewModel);

        viewModel.blindChatOn.observe(this, (on) -> {
            if (on) {
                blindImageButton.setImageResource(R.drawable.baseline_visibility_off_black_24);
            } else {
                blindImageButton.setImageResource(R.drawable.baseline_visibility_black_24);
            }
        });
        viewModel.visible.observe(this, (on) -> {
            if (on) {
                blindImageButton.setVisibility(View.VISIBLE);
            } else {
                blindImageButton.setVisibility(View.GONE);
            }
        });

        blindImageButton.setOnClickListener((view) -> {
            // The flip request carries this chat's number and its result is not used here. The
            // button changes only when the view model updates the LiveData observed above.
            viewModel.requestFlip(chat.getNo())
                    .compose(this::loadingTransformer)
                    .subscribe();
        });

        // The activity registers as the chat view before the first loadMore, so that callbacks
        // such as onLogs reach it. The -1 argument matches the reset reloads in
        // onListBottomChanged and onLoginComplete, not the minimum log number sent on reaching the
        // top. The update calls that follow draw the initial state directly.
        chat.setChatView(ChatActivity.this);
        chat.loadMore(-1L);
        onChatUpdated();
        onMafiaGameUpdated();
        onBubbleInfoUpdated();
        updateSendUI();
        updateImageButtonUI();
        // The upload fragment is attached last; requestAlbum needs it to start an image pick and
        // upload.
        imageUploadFragment = ImageUploadFragment.attach(this);
    }


    @Override
    public void onChatUpdated() {
        // Direct chats show the bare title; other chats add the member count, for example
        // "Room(5)".
        if (chat.getChat().chat.type.direct) {
            setTitle(chat.getTitle());
        } else {
            setTitle(chat.getTitle() + "(" + chat.getChat().chat.size + ")");
        }

        // The input bar is made visible again on every chat update.
        layoutEdit.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();
        // The view model receives the updated chat so it can recompute blindChatOn and visible.
        ViewModelProviders.of(this).get(BlindChatViewModel.class).onChatUpdated(chat);
        invalidateOptionsMenu();
    }

    @Override
    public void onMafiaGameUpdated() {
        // Removing the pending tick first means repeated calls, whether from the wrapper or from
        // the tick itself, never queue several ticks. The null and finishing checks below then
        // stop any new tick from being posted.
        textViewMafiaTime.removeCallbacks(mafiaUpdateCallback);
        if (chat == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }

        MafiaGameInfo mafiaGameInfo = ChatManager.getInstance().getMafiaGameInfo(chat.getNo());
        // The banner is hidden both when there is no game info and when its HTML is empty.
        if (mafiaGameInfo == null || TextUtils.isEmpty(mafiaGameInfo.html)) {
            layoutMafia.setVisibility(View.GONE);
        } else {
            if (mafiaGameInfo.night) {
                layoutMafia.setBackgroundColor(getResources().getColor(R.color.mafia_night_background));
                textViewMafiaNotice.setTextColor(getResources().getColor(R.color.white));
                textViewMafiaTime.setTextColor(getResources().getColor(R.color.white));
            } else {
                layoutMafia.setBackgroundColor(getResources().getColor(R.color.mafia_day_background));
                textViewMafiaNotice.setTextColor(getResources().getColor(R.color.black));
                textViewMafiaTime.setTextColor(getResources().getColor(R.color.black));
            }

            textViewMafiaNotice.setText(Html.fromHtml(mafiaGameInfo.html));
            layoutMafia.setVisibility(View.VISIBLE);
            String time = "";
            // Remaining time is the timer minus the current time. With more than one second left,
            // the banner refreshes every second; with less, the next tick lands exactly at expiry.
            // For example, 2500 ms left ticks at 1500, 500 and 0. At 0 the time text stays empty
            // and nothing more is posted.
            long remainMillis = mafiaGameInfo.timerMillis - System.currentTimeMillis();
            if (remainMillis > 0) {
                time = Utils.getTimePretty3(this, remainMillis);
                if (remainMillis < 1000) {
                    textViewMafiaTime.postDelayed(mafiaUpdateCallback, remainMillis);
                } else {
                    textViewMafiaTime.postDelayed(mafiaUpdateCallback, 1000);
                }
            }
            // A non-empty timerFormat wraps the time text through String.format. After expiry the
            // empty string is substituted, and the result is then rendered as HTML.
            if (!TextUtils.isEmpty(mafiaGameInfo.timerFormat)) {
                time = String.format(mafiaGameInfo.timerFormat, time);
            }
            textViewMafiaTime.setText(Html.fromHtml(time));

            // Only a null label hides a game button; an empty string still shows the button with
            // no text.
            if (mafiaGameInfo.button == null) {
                buttonMafia.setVisibility(View.GONE);
            } else {
                buttonMafia.setVisibility(View.VISIBLE);
                buttonMafia.setText(mafiaGameInfo.button);
            }

            if (mafiaGameInfo.buttonSub == null) {
                buttonMafiaSub.setVisibility(View.GONE);
            } else {
                buttonMafiaSub.setVisibility(View.VISIBLE);
                buttonMafiaSub.setText(mafiaGameInfo.buttonSub);
            }
        }

    }


    @Override
    public void onBubbleInfoUpdated() {
        // A bubble change affects every row, so the whole list is redrawn.
        adapter.notifyDataSetChanged();
    }

    /**
     * Gives each album request its own key. addAndGet(1) means the first request uses 2.
     */
    private AtomicInteger requestCodeUnique = new AtomicInteger(1);
    /**
     * Maps each request key to its pending image log while the upload runs. The completion and
     * error callbacks remove the entry, so each request is finished at most once.
     */
    private Map<Integer, ImageLogWrapper> sendingRequestMap = new HashMap<Integer, ImageLogWrapper>();

    /**
     * Does nothing when the current account is not a user of this chat. Otherwise it builds a
     * blind or normal image log, depending on the chat's blindChat flag, stores it under a fresh
     * request key and starts the upload. onImagePrepareComplete reads the entry with get and
     * leaves it in place, so the later completion or error callback can still find it. A second
     * completion for the same key finds nothing and returns.
     */
    private void requestAlbum() {
        ChatUser self = chat.getChat().getUserByAccountNo(ChatManager.getInstance().getAccountNo());
        if (self == null) {
            return;
        }

        int requestCode = requestCodeUnique.addAndGet(1);

        int clientNo = chat.getNextClientNo();

        final ImageLogWrapper logWrapper;
        if (chat.getChat().blindChat) {
            // The next client number fills two constructor arguments, and the log starts with
            // FileInfo.Image.NULL. onUploadComplete later receives the uploaded image together
            // with this wrapper.
            ImageBlind newLog = new ImageBlind(getChatNo(), clientNo, C.currentSeconds(), clientNo, self, FileInfo.Image.NULL);
            logWrapper = new ImageBlindLogWrapper(newLog);
        } else {
            Image newLog = new Image(getChatNo(), clientNo, C.currentSeconds(), clientNo, self, FileInfo.Image.NULL);
            logWrapper = new ImageLogWrapper<Image>(newLog);
        }
        sendingRequestMap.put(requestCode, logWrapper);
        imageUploadFragment.request(getString(R.string.txt_image_send), false, getChatNo(), false, new ImageUploadFragment.Listener() {
            @Override
            public void onImageReset() {
            }

            @Override
            public void onImageUploadComplete(FileInfo.Image image) {
                ImageLogWrapper imageLogWrapper = sendingRequestMap.remove(requestCode);
                if (imageLogWrapper == null) {
                    return;
                }
                chat.onUploadComplete(image, imageLogWrapper);
            }

            @Override
            public void onImageErrorComplete(Throwable t) {
                ImageLogWrapper imageLogWrapper = sendingRequestMap.remove(requestCode);
                if (imageLogWrapper == null) {
                    return;
                }
                chat.onErrorComplete(t, imageLogWrapper);
            }

            @Override
            public void onImagePrepareComplete(Bitmap bitmap) {
                ImageLogWrapper imageLogWrapper = sendingRequestMap.get(requestCode);
                chat.onPrepareComplete(bitmap, imageLogWrapper);
            }
        });
    }

    /**
     * The send button is shown only when the text has content after trimming, so whitespace-only
     * input hides it.
     */
    private void updateSendUI() {
        if (!editText.getText().toString().trim().equals("")) {
            sendView.setVisibility(View.VISIBLE);
        } else {
            sendView.setVisibility(View.GONE);
        }
    }

    private void updateImageButtonUI() {
        buttonImage.setImageResource(R.drawable.ic_photo_camera_black_24dp);
    }

    /**
     * The box is cleared before the checks, so the text is gone even when nothing is sent. The
     * text is sent untrimmed, for example "  hi " stays as typed, and empty text returns before
     * any dialog appears.
     */
    private void sendMessage() {
        String text = editText.getText().toString();
        editText.setText("");
        // The local copy is what the confirm lambda sends through, so a later change to the field
        // does not redirect the message.
        ChatWrapper chat = this.chat;
        if (chat == null) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            return;
        }

        showPayableDialog(() -> {
            chat.sendMessage(text);
        });
    }

    /**
     * For accounts the chat does not mark as payable, the action runs at once. Payable accounts
     * see a confirm dialog whose positive button shows the point cost, and the action runs only
     * when they confirm; cancel drops it.
     */
    public void showPayableDialog(Runnable runnable) {
        if (!chat.getChat().isPayableAccountNo(ChatManager.getInstance().getAccountNo())) {
            runnable.run();
            return;
        }
        String msg;
        // The chat title must parse as a long, otherwise Long.valueOf throws
        // NumberFormatException. A negative value selects OUTSIDE_CHAT_POINT for the cost label
        // and any other value selects INSIDE_CHAT_POINT.
        if (Long.valueOf(chat.getChat().chat.title) < 0) {
            msg = getString(R.string.fmt_send_p, PointHelper.OUTSIDE_CHAT_POINT);
        } else {
            msg = getString(R.string.fmt_send_p, PointHelper.INSIDE_CHAT_POINT);
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.msg_payable_alert)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(msg, (dialog, which) -> {
                    runnable.run();
                })
                .show();
    }

    private void requestGame() {
        // The item positions are the switch cases below: 0 dice, 1 draw, 2 question, 3 rank, 4
        // vote, 5 mafia. Reordering the array means reordering the cases to match.
        new AlertDialog.Builder(this)
                .setItems(
                        new String[]{
                                getString(R.string.txt_dice),
                                getString(R.string.txt_draw),
                                getString(R.string.txt_question),
                                getString(R.string.txt_rank),
                                getString(R.string.txt_vote),
                                getString(R.string.txt_mafia)
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        requestDice();
                                        break;
                                    case 1:
                                        requestDraw();
                                        break;
                                    case 2:
                                        requestQuestion();
                                        break;
                                    case 3:
                                        requestRank();
                                        break;
                                    case 4:
                                        requestVote();
                                        break;
                                    case 5:
                                        MafiaHelper.requestMenu(ChatActivity.this, chatNo, false);
                                        break;
                                }
                            }
                        })
                .show();
    }

    /**
     * Created on the first vote request and reused after that; onDestroy releases it.
     */
    private VoteHelper voteHelper;

    private void requestVote() {
        if (voteHelper == null) {
            voteHelper = new VoteHelper(getChatNo());
        }
        voteHelper.showDialog(this);
    }


    private AlertDialog dialogRank = null;

    /**
     * The dialog is built once and shown again on later taps. Confirming sends a rank request for
     * this chat and does not watch its result.
     */
    private void requestRank() {
        if (dialogRank == null) {
            dialogRank = new AlertDialog.Builder(this)
                    .setTitle(R.string.txt_rank)
                    .setMessage(R.string.txt_rank_message)
                    .setPositiveButton(R.string.txt_rank_do, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            O.create(C.conn().requestRank(getChatNo()))
                                    .subscribe();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        dialogRank.show();
    }

    private AlertDialog dialogDraw = null;

    /**
     * Works like the rank dialog: it is built once and reused, and confirming sends a draw request
     * for this chat without watching the result.
     */
    private void requestDraw() {
        if (dialogDraw == null) {
            dialogDraw = new AlertDialog.Builder(this)
                    .setTitle(R.string.txt_draw)
                    .setMessage(R.string.txt_draw_message)
                    .setPositiveButton(R.string.txt_draw_do, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            O.create(C.conn().requestDraw(getChatNo()))
                                    .subscribe();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        dialogDraw.show();
    }

    private AlertDialog dialogQuestion = null;

    /**
     * Built once, so typed text survives between openings. The question field is limited to 6
     * lines, and its snapshot is taken before every change, so an edit that goes too far goes back
     * to the text just before it. Both fields must be non-empty before the request is sent.
     * Otherwise a toast names the missing field, and the dialog closes anyway as AlertDialog
     * buttons do, keeping the text for next time.
     */
    private void requestQuestion() {
        if (dialogQuestion == null) {
            View questionView = LayoutInflater.from(this).inflate(R.layout.dialog_question, null);
            EditText editQuestion = questionView.findViewById(R.id.editText_question);
            editQuestion.addTextChangedListener(new TextWatcher() {
                String previousString = "";

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    previousString = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editQuestion.getLineCount() > 6) {
                        editQuestion.setText(previousString);
                        editQuestion.setSelection(editQuestion.length());
                    }
                }
            });

            EditText editAnswer = questionView.findViewById(R.id.editText_answer);

            dialogQuestion = new AlertDialog.Builder(this)
                    .setTitle(R.string.txt_question)
                    .setView(questionView)
                    .setPositiveButton(R.string.txt_make, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (TextUtils.isEmpty(editQuestion.getText().toString())) {
                                Toast.makeText(ChatActivity.this, R.string.msg_question_request_force, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (TextUtils.isEmpty(editAnswer.getText().toString())) {
                                Toast.makeText(ChatActivity.this, R.string.msg_answer_request_force, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            O.create(C.conn().requestQuestion(getChatNo(), editQuestion.getText().toString(), editAnswer.getText().toString()))
                                    .subscribe();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        dialogQuestion.show();
    }

    private AlertDialog dialogDice = null;

    /**
     * The dice dialog is built once with "6" already filled in. A value that fails to parse falls
     * back to 6 (for example "abc" gives 6, while "20" gives 20), and the number is sent without a
     * range check.
     */
    private void requestDice() {
        if (dialogDice == null) {
            View diceView = LayoutInflater.from(this).inflate(R.layout.dialog_dice, null);
            // This local editText hides the activity field of the same name, so inside this dialog
            // it means the dice input, not the message box.
            EditText editText = diceView.findViewById(R.id.editText);
            editText.setText("6");

            dialogDice = new AlertDialog.Builder(this)
                    .setView(diceView)
                    .setTitle(R.string.txt_dice)
                    .setPositiveButton(R.string.txt_throw, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int value = 6;
                            try {
                                value = Integer.valueOf(editText.getText().toString());
                            } catch (Exception e) {

                            }

                            O.create(C.conn().requestDice(getChatNo(), value))
                                    .subscribe();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        dialogDice.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated once. Visibility and titles are set in onPrepareOptionsMenu, which
        // runs again after each invalidateOptionsMenu.
        getMenuInflater().inflate(R.menu.menu_chat, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Whether the current account belongs to this chat decides most of the menu. Non-members
        // get the leave action forced onto the bar and lose share, info, push, favorites and
        // market. Share also stays hidden in direct chats.
        boolean hasMe = chat.getChat().hasAccount(ChatManager.getInstance().getAccountNo());

        if (!hasMe) {
            menu.findItem(R.id.action_left).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        boolean direct = chat.getChat().chat.type.direct;
        menu.findItem(R.id.action_share).setVisible(hasMe && !direct);
        menu.findItem(R.id.action_info).setVisible(hasMe);
        menu.findItem(R.id.action_push_onoff).setVisible(hasMe);
        menu.findItem(R.id.action_favorites_onoff).setVisible(hasMe);
        menu.findItem(R.id.action_push_disabled).setVisible(hasMe && chat.isPushDisabled());
        // Each title names what a tap would do: when push is disabled the item reads "push on",
        // and when the chat is a favorite it reads "favorites off".
        menu.findItem(R.id.action_push_onoff).setTitle(chat.isPushDisabled() ? R.string.txt_push_on : R.string.txt_push_off);
        menu.findItem(R.id.action_favorites_onoff).setTitle(chat.isFavorites() ? R.string.txt_favorites_off : R.string.txt_favorites_on);
        menu.findItem(R.id.action_market).setVisible(!chat.getChat().isClosed() && chat.getChat().hasAccount(ChatManager.getInstance().getAccountNo()));
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Static so other screens can offer leaving a chat. After the user confirms, the leave call
     * goes through the caller's loadingTransformer, and both its results and its errors are passed
     * to O::ignore.
     */
    public static void showDialogLeft(BaseActivity activity, ChatWrapper chat) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.msg_chat_left)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    ChatManager.getInstance().left(chat.getNo())
                            .compose(activity::loadingTransformer)
                            .subscribe(O::ignore, O::ignore);

                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both push items toggle the same setting. super.onOptionsItemSelected is reached for
        // every item, including the ones handled here.
        switch (item.getItemId()) {
            case R.id.action_left: {
                showDialogLeft(this, chat);
                break;
            }
            case R.id.action_push_onoff:
            case R.id.action_push_disabled: {
                chat.pushOnOff().subscribe();
                break;
            }
            case R.id.action_favorites_onoff: {
                chat.favoritesOnOff().subscribe();
                break;
            }
            case R.id.action_market: {
                showMarket(this, chat.getChat().chat.no);
                break;
            }
            case R.id.action_info: {
                startActivity(ChatViewActivity.newIntent(getApplicationContext(), chat.getChat()));
                break;
            }
            case R.id.action_share: {
                C.showShareChooser(this, chat.getChat());
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists three market options with none preselected, and picking one dismisses the list first.
     * The font-color and bubble flows receive a consumer that runs after each successful set, and
     * it acts only for a negative chat number, where it shows the usage warning. The ad-clear
     * option does not use it.
     */
    public static void showMarket(BaseActivity activity, long chatNo) {
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                                Arrays.asList(
                                        activity.getString(R.string.txt_font_color),
                                        activity.getString(R.string.txt_bubble),
                                        activity.getString(R.string.txt_ad_clear)
                                )),
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                Consumer subscriber = new Consumer() {
                                    @Override
                                    public void accept(@NonNull Object o) throws Exception {
                                        if (chatNo < 0) {
                                            showMarketWarning(activity);
                                            return;
                                        }

                                    }
                                };
                                switch (which) {
                                    case 0:
                                        requestFontColor(activity, chatNo, subscriber);
                                        break;
                                    case 1:
                                        requestBubbleMarket(activity, chatNo, subscriber);
                                        break;
                                    case 2: {
                                        showAdClear(activity);
                                        break;
                                    }
                                }
                            }
                        }
                )
                .show();
    }

    /**
     * Fetches ad-clear info and publishes its adClearAt value to ChatManager's subject before any
     * dialog opens. A positive adClearAt shows how long remains, as adClearAt minus the current
     * time in milliseconds. Otherwise the purchasable items are listed, the adapter tracks the
     * selection, and buying sends the selected item's name and publishes the returned value to the
     * same subject.
     */
    public static void showAdClear(BaseActivity activity) {
        O.create(C.conn().requestAdClearInfo())
                .observeOn(O.job())
                .doOnNext((info) -> {
                    ChatManager.getInstance().adClearAtSubject.onNext(info.adClearAt);
                })
                .compose(activity::<AdClearInfo>loadingTransformer)
                .subscribe((AdClearInfo adClearInfo) -> {
                    if (adClearInfo.adClearAt > 0) {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.txt_ad_clear)
                                .setMessage(activity.getString(R.string.fmt_remain2, Utils.getTimePretty2(activity, (adClearInfo.adClearAt) - System.currentTimeMillis())))
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    } else {
                        AdClearAdapter adapter = new AdClearAdapter(adClearInfo);
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.txt_purchase_ad_clear)
                                .setSingleChoiceItems(adapter, adapter.getSelectedIndex(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        adapter.setSelectedIndex(which);
                                        adapter.notifyDataSetInvalidated();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(R.string.txt_purchase, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Pressing purchase with nothing selected (index -1) sends
                                        // nothing, though the dialog still closes.
                                        if (adapter.getSelectedIndex() < 0) {
                                            return;
                                        }
                                        AdClearItem item = adClearInfo.items.get(adapter.getSelectedIndex());
                                        O.create(C.conn().requestAdClearPurchase(item.name))
                                                .doOnNext(ChatManager.getInstance().adClearAtSubject::onNext)
                                                .compose(activity::<Long>loadingTransformer)
                                                .subscribe();
                                    }
                                })
                                .show();
                    }
                });
    }

    /**
     * Fetches the bubble market, then loads both images of every bubble through blocking Picasso
     * get calls inside fromCallable after observeOn(O.job()). The dialog opens only once every
     * image has loaded, and a failed load reaches the stream as an error instead of the dialog.
     */
    public static void requestBubbleMarket(BaseActivity activity, long chatNo, Consumer<Empty> subscriber) {
        O.create(C.conn().requestBubbleMarket())
                .observeOn(O.job())
                .flatMap((loadedMarket) -> {
                    return Observable.fromCallable(() -> {
                        for (Bubble b : loadedMarket.bubbleList) {
                            C.picasso().load(MetaHelper.toUri(b.me.meta)).get();
                            C.picasso().load(MetaHelper.toUri(b.other.meta)).get();
                        }
                        return loadedMarket;
                    });
                })
                .compose(activity::<BubbleMarket>loadingTransformer)
                .subscribe((market) -> {
                    BubbleMarketAdapter adapter = new BubbleMarketAdapter(chatNo, market);
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.txt_bubble)
                            .setSingleChoiceItems(adapter, adapter.getSelectedIndex(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    adapter.setSelectedIndex(which);
                                    adapter.notifyDataSetInvalidated();
                                }
                            })
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    Bubble bubble = adapter.getItem(adapter.getSelectedIndex());
                                    // A bubble needs buying only when it has a price and
                                    // BubbleHelper finds no entry for it on the account. For
                                    // example, a bubble priced 0, or one already owned, is set
                                    // directly; when nothing is selected the name sent is null.
                                    boolean needPurchase = (bubble != null && bubble.price > 0);
                                    if (needPurchase && BubbleHelper.getBubbleAccountAvailable(market, bubble.name) != null) {
                                        needPurchase = false;
                                    }
                                    if (needPurchase) {
                                        // The purchase confirm shows the name and price in R, plus
                                        // the market's limitDays in the message, and it sends the
                                        // set request only when confirmed.
                                        new AlertDialog.Builder(activity)
                                                .setTitle(bubble.name + "(" + bubble.price + "R)")
                                                .setMessage(activity.getString(R.string.msg_bubble_purchase, market.limitDays))
                                                .setNegativeButton(android.R.string.cancel, null)
                                                .setPositiveButton(R.string.txt_purchase, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ChatManager.getInstance().requestBubbleSet(chatNo, bubble.name)
                                                                .compose(activity::<Empty>loadingTransformer)
                                                                .subscribe(subscriber);
                                                    }
                                                })
                                                .show();
                                    } else {
                                        ChatManager.getInstance().requestBubbleSet(chatNo, bubble != null ? bubble.name : null)
                                                .compose(activity::<Empty>loadingTransformer)
                                                .subscribe(subscriber);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                });
    }


    private static void showMarketWarning(Activity activity) {

        new AlertDialog.Builder(activity)
                .setTitle(R.string.txt_usage)
                .setMessage(R.string.msg_market_usage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Fetches the font color types for this chat and lists them for a single choice. The selected
     * index is used directly on allColorTypeList. A type with a point cost needs buying unless the
     * adapter holds a font color for it that ChatFontColorHelper reports as available. Both paths
     * send the same set request and differ only in the confirm step.
     */
    public static void requestFontColor(BaseActivity activity, long chatNo, Consumer<Empty> subscriber) {
        O.create(C.conn().requestChatFontColorTypes(chatNo))
                .compose(activity::<ChatFontColorWithType>loadingTransformer)
                .subscribe((chatFontColorWithType) -> {
                    C.log("chatFontColorWithType:" + chatFontColorWithType);

                    FontColorAdapter adapter = new FontColorAdapter(chatFontColorWithType);
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.txt_font_color)
                            .setSingleChoiceItems(adapter, adapter.getSelectedIndex(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    adapter.setSelectedIndex(which);
                                    adapter.notifyDataSetInvalidated();
                                }
                            })
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ChatFontColorType fontColorType = chatFontColorWithType.allColorTypeList.get(adapter.getSelectedIndex());
                                    boolean needPurchase = fontColorType.point > 0;
                                    if (needPurchase) {
                                        ChatFontColor fontColor = adapter.getFontColor(fontColorType.color);
                                        if (fontColor != null && ChatFontColorHelper.isAvailable(fontColor)) {
                                            needPurchase = false;
                                        }
                                    }

                                    if (needPurchase) {
                                        new AlertDialog.Builder(activity)
                                                .setTitle(fontColorType.name + "(" + fontColorType.point + "R)")
                                                .setMessage(activity.getString(R.string.msg_font_color_purchase, chatFontColorWithType.limitDays))
                                                .setNegativeButton(android.R.string.cancel, null)
                                                .setPositiveButton(R.string.txt_purchase, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ChatManager.getInstance().requestChatFontColorSet(chatNo, fontColorType.color)
                                                                .compose(activity::<Empty>loadingTransformer)
                                                                .subscribe(subscriber);
                                                    }
                                                })
                                                .show();
                                    } else {
                                        ChatManager.getInstance().requestChatFontColorSet(chatNo, fontColorType.color)
                                                .compose(activity::<Empty>loadingTransformer)
                                                .subscribe(subscriber);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                });
    }


    /**
     * Builds the intent that onCreate reads; the chat number travels under KEY_CHATNO.
     */
    public static Intent newIntent(Context context, long chatNo) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(KEY_CHATNO, chatNo);
        return intent;
    }

    @Override
    public long getChatNo() {
        // Reads the number from the wrapper, not from the chatNo field, so it needs chat to be
        // set.
        return chat.getNo();
    }

    /**
     * Stores the bottom state for onLog and showNewMessageViewIfNeeded. Reaching the bottom hides
     * the banner and, if onLoginComplete left a reset pending, reloads once and clears the flag.
     * Leaving the bottom only records the state.
     */
    private void onListBottomChanged(boolean bottom) {
        listBottom = bottom;
        if (bottom) {
            layoutNewMessage.setVisibility(View.GONE);
            if (needReset) {
                chat.loadMore(-1);
                needReset = false;
            }
        }
    }

    /**
     * A refresh jumps to the newest log. After a load of older logs, the view scrolls to the last
     * newly added item and then down by one screen, which keeps the reader near the old top. For
     * example, 50 items growing to 70 gives index 19. When the count has not changed, loadMoreSize
     * stays set until the next top reach overwrites it.
     */
    @Override
    public void onLogs(List<LogWrapper> logs, boolean refresh) {
        adapter.onLogs(logs, refresh);

        if (refresh) {
            goLast();
        } else if (loadMoreSize > 0 && adapter.getItemCount() != loadMoreSize) {
            int index = adapter.getItemCount() - loadMoreSize - 1;

            // The index can only go below zero when the count has shrunk; it is then clamped to
            // the first item.
            if (index < 0) {
                index = 0;
            }

            recyclerView.scrollToPosition(index);
            recyclerView.scrollBy(0, recyclerView.computeVerticalScrollExtent());
            loadMoreSize = -1;
        }
    }

    /**
     * Set when a reload is held back because the reader is scrolled up; onListBottomChanged uses
     * it and clears it.
     */
    private boolean needReset = false;

    private void goLast() {
        // On an empty list the index is -1 and no scroll happens.
        int index = adapter.getItemCount() - 1;
        if (index >= 0) {
            recyclerView.scrollToPosition(index);
        }
    }

    /**
     * The user's own logs always jump to the bottom. Logs from others jump only while the list is
     * already at the bottom; otherwise they update the new-message banner and leave the scroll
     * position alone.
     */
    @Override
    public void onLog(LogWrapper logWrapper) {
        adapter.onLog(logWrapper);
        if (logWrapper.isMine()) {
            goLast();
        } else {
            if (listBottom) {
                goLast();
            } else {
                showNewMessageViewIfNeeded(logWrapper);
            }
        }
    }

    @Override
    public void onFontColorUpdated() {
        adapter.notifyDataSetChanged();
    }

    /**
     * At the bottom, the logs reload at once. When scrolled up, the last log goes through onLog,
     * which shows the banner for logs from others, and the reload waits until the reader returns
     * to the bottom.
     */
    @Override
    public void onLoginComplete() {
        if (chat == null) {
            return;
        }

        if (listBottom) {
            chat.loadMore(-1);
        } else {
            onLog((chat.getLastLog()));
            needReset = true;
        }
    }

    /**
     * Marks the screen visible for isVisible, then asks the wrapper to clear any notification and
     * send a read request if one is needed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setSnackBarView(editText);
        visible = true;
        if (chat != null) {
            chat.clearNotificationIfNeeded();
            chat.requestReadIfNeeded();
        }
    }

    @Override
    public String getScreenName() {
        // Appends the chat type to the class name, so each chat type is reported as its own screen
        // name.
        return getClass().getName() + "_" + chat.getChat().chat.type.toString();
    }

    @Override
    protected void onPause() {
        // The last-seen log number is updated before the read request, so the request follows the
        // latest position.
        super.onPause();
        visible = false;
        if (chat != null) {
            chat.updateLastSeenLogNoAndNotify();
            chat.requestReadIfNeeded();
        }
    }

    /**
     * Starts true so the first logs scroll to the bottom before any scroll event has reported the
     * state.
     */
    private boolean listBottom = true;
    private boolean visible = false;

    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Hides the banner when the list is at the bottom or the log is the user's own. Otherwise the
     * banner shows the log's message and its sender's profile image.
     */
    private void showNewMessageViewIfNeeded(LogWrapper logWrapper) {
        if (listBottom) {
            layoutNewMessage.setVisibility(View.GONE);
            return;
        }
        if (logWrapper.isMine()) {
            layoutNewMessage.setVisibility(View.GONE);
            return;
        }
        textViewNewMessage.setText(logWrapper.getMessage());

        ProfileViewHolder.presentProfile(logWrapper, imageViewNewMessageProfile);

        layoutNewMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void replace(LogWrapper old, LogWrapper newAdapterItem) {
        // The banner is checked with the new item before the adapter swap, so a replaced log from
        // another user refreshes the banner while the reader is scrolled up.
        showNewMessageViewIfNeeded(newAdapterItem);
        adapter.replace(old, newAdapterItem);
    }

    @Override
    public void remove(LogWrapper logWrapper) {
        adapter.remove(logWrapper);
    }

    /**
     * Unregisters this view from the wrapper and dismisses the cached game dialogs so no dialog
     * window outlives the activity. The vote helper gets its own onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chat != null) {
            chat.clearChatView(this);
        }
        if (dialogDice != null) {
            dialogDice.dismiss();
        }

        if (dialogQuestion != null) {
            dialogQuestion.dismiss();
        }
        if (dialogDraw != null) {
            dialogDraw.dismiss();
        }
        if (dialogRank != null) {
            dialogRank.dismiss();
        }
        if (voteHelper != null) {
            voteHelper.onDestroy();
        }
    }

    /**
     * Attached at the end of onCreate; requestAlbum uses it for every image pick and upload.
     */
    private ImageUploadFragment imageUploadFragment;

}
