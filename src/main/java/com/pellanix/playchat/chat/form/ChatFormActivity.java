/*
 * Lets the user create a new chat or edit an existing one by setting its title, comment, member
 * list, image, maximum size, secret flag and dive time limit, then sends it to the server. A
 * positive CHAT_NO extra that ChatManager resolves to a chat puts the screen in edit mode.
 * Otherwise chat stays null and the screen creates a chat. In edit mode onCreate also subscribes
 * to the chat's dive value, its permission map and its updates, and each of these refreshes fields
 * or reloads the whole form through updateUI. The toolbar action checks the form, may ask for
 * confirmation, calls save(), hands the result to ChatManager and closes, opening the new chat
 * after a create.
 */
package com.pellanix.playchat.chat.form;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.ChatMaxSizeFragment;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.MetaHelper;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.common.Utils;
import com.pellanix.playchat.common.imageupload.ImageUploadFragment;
import com.pellanix.playchat.common.imageupload.ImageUploadHelper;
import com.pellanix.playchat.profile.ChatObserveManager;
import com.pellanix.playchat.profile.view.ProfileViewActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Member;
import net.sylania.memberplay.model.PermissionHelper;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.exceptions.MessageResponseException;

public class ChatFormActivity extends BaseActivity implements LifecycleOwner {
    private static final int CHAT_PROFILE_REQUEST = 1;

    private EditText commentView;

    private ImageUploadFragment imageUploadFragment;
    private ImageView chatProfileView;
    /**
     * Line limit read from resources and enforced on the comment field by the TextLineLimiter
     * attached in onCreate.
     */
    private int commentMaxLines;
    private EditText titleView;

    private ChatFormAdapter chatFormAdapter;
    /**
     * Null in create mode, and isModify depends only on this. In edit mode the chat observer
     * replaces it with a freshly looked-up wrapper on each update.
     */
    private ChatWrapper chat;
    /**
     * The chat image, not the owner profile. It starts as FileInfo.Image.NULL, updateProfile hides
     * the image view whenever its type is not IMAGE, and both the create and the modify requests
     * send it.
     */
    private FileInfo.Image profile = FileInfo.Image.NULL;
    private View selectProfileView;

    /**
     * Stays null until the chat's permission map arrives. isMaster treats null as "not master" in
     * edit mode, and the delete click says nothing while it is null.
     */
    private Map<Long, Integer> permissionMap = null;
    /**
     * Activity-scoped view model that ChatMaxSizeFragment can obtain through the same provider, so
     * save() reads the max size the user picked.
     */
    private ChatMaxSizeFragment.MyViewModel chatMaxSizeViewModel;

    private SwitchCompat secretView;
    private TextView diveView;
    /**
     * Dive limit choices in milliseconds, from 1 hour to 7 days. requestDive lists them in this
     * order, so a spinner position indexes straight into this array.
     */
    public long[] DIVE_LIST = new long[]{
            TimeUnit.HOURS.toMillis(1),
            TimeUnit.HOURS.toMillis(3),
            TimeUnit.HOURS.toMillis(6),
            TimeUnit.HOURS.toMillis(12),
            TimeUnit.DAYS.toMillis(1),
            TimeUnit.DAYS.toMillis(2),
            TimeUnit.DAYS.toMillis(3),
            TimeUnit.DAYS.toMillis(5),
            TimeUnit.DAYS.toMillis(7),
    };
    /**
     * Defaults to 2 days (172,800,000 ms) for a new chat. In edit mode the chat's dive value
     * replaces it. getDiveIndex maps it to a position only by exact match, so 2 days gives index
     * 5.
     */
    private long selectedDiveLimitMillis = TimeUnit.DAYS.toMillis(2);

    @Override
    public void finish() {
        super.finish();
        // Pairs with the slide-in transition set in onCreate so the form slides back down as it
        // closes.
        overridePendingTransition(R.anim.grow_fade_in, R.anim.slide_out_down);
    }

    private boolean isModify() {
        return chat != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the extra is absent, as with newIntent(Context). Only positive numbers are
        // looked up, and a number ChatManager does not know also leaves chat null, so the form
        // falls back to create mode.
        long chatNo = getIntent().getLongExtra("CHAT_NO", -1L);
        if (chatNo > 0)
            chat = ChatManager.getInstance().getChatOrNull(chatNo);
        // Obtained before the chat's values are copied in, so in edit mode the max size starts at
        // the chat's current value.
        chatMaxSizeViewModel = ViewModelProviders.of(this).get(ChatMaxSizeFragment.MyViewModel.class);
        if (chat != null) {
            profile = chat.getChat().chat.image;
            chatMaxSizeViewModel.maxSize.setValue(chat.getChat().chat.maxSize);
        }
        overridePendingTransition(R.anim.slide_in_up, R.anim.shrink_fade_out);
        setContentView(R.layout.activity_member_play);
        setSupportActionBar(findViewById(R.id.toolbar));
        enableHomeBackButton();
        if (isModify()) {
            setTitle(R.string.txt_chat_modify);
        } else {
            setTitle(R.string.txt_chat_create);
        }

        secretView = findViewById(R.id.switch_secret);
        diveView = findViewById(R.id.textView_dive);
        findViewById(R.id.layout_dive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDive();
            }
        });

        commentMaxLines = getApplicationContext().getResources().getInteger(R.integer.comment_max_lines);
        titleView = findViewById(R.id.editText_title);
        commentView = findViewById(R.id.editText_comment);
        commentView.addTextChangedListener(new TextLineLimiter(commentView, commentMaxLines));

        // Delete callback: only a master may remove members. While permissions are still loading
        // the click is ignored silently, and once they are loaded a non-master gets a toast. A
        // member who already has an account in the chat needs a confirmation first. Others are
        // removed at once.
        chatFormAdapter = new ChatFormAdapter(this, chat, position -> {
            if (!isMaster()) {
                if (permissionMap != null)
                    Toast.makeText(this, R.string.txt_no_permission, Toast.LENGTH_SHORT).show();
                return;
            }

            Member member = chatFormAdapter.getMember(position);
            if (isModify() && chat.getChat().hasAccountByMemberNo(member.no))
                new AlertDialog.Builder(this)
                        .setMessage(R.string.msg_request_delete_member)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                chatFormAdapter.removeMember(position);
                            }
                        }).show();
            else
                chatFormAdapter.removeMember(position);
        }, position -> {
            // Profile callback: opens the profile screen for the chat user at that position,
            // together with the chat number, and does nothing when no user is found.
            ChatUser user = chat.getChat().getUserByPosition(position);
            if (user != null)
                startActivity(ProfileViewActivity.newIntent(getApplicationContext(), user.profileNo, chat.getNo()));
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // Stacks members from the bottom of the list view.
        layoutManager.setStackFromEnd(true);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_members);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(chatFormAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        chatProfileView = findViewById(R.id.imageView_chat_profile);
        findViewById(R.id.button_image).setOnClickListener(v -> {
            // Tells the upload fragment whether a chat image is set. A reset clears profile back
            // to NULL and a finished upload stores the new image, and both redraw the image view.
            // imageUploadFragment is assigned at the end of onCreate, before a click can arrive.
            imageUploadFragment.request(null, profile.type == FileInfo.Type.IMAGE, -1L, true, new ImageUploadFragment.Listener() {
                @Override
                public void onImageReset() {
                    profile = FileInfo.Image.NULL;
                    updateProfile();
                }

                @Override
                public void onImagePrepareComplete(Bitmap bitmap) {
                }

                @Override
                public void onImageUploadComplete(FileInfo.Image image) {
                    profile = image;
                    updateProfile();
                }

                @Override
                public void onImageErrorComplete(Throwable throwable) {
                }
            });
        });

        selectProfileView = findViewById(R.id.fragment_select_profile);

        if (isModify()) {
            // Each emitted dive setting replaces the selected limit and redraws its label. Every
            // subscription here is handed to disposable() as it starts.
            chat.diveSubject(true)
                    .observeOn(O.main())
                    .doOnSubscribe(ChatFormActivity.this::disposable)
                    .subscribe(dive -> {
                        selectedDiveLimitMillis = dive.limitMillis;
                        updateDive();
                    });

            chat.getPermissionMap()
                    .observeOn(O.main())
                    .doOnSubscribe(ChatFormActivity.this::disposable)
                    .subscribe(permissionMap -> this.permissionMap = permissionMap);

            // When the chat changes, the wrapper is looked up again by number and the whole form
            // is reloaded. Title, comment, members and the secret flag are reset to the chat's
            // values.
            ChatObserveManager.getInstance().observe(chat.getNo())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(ChatFormActivity.this::disposable)
                    .subscribe(chatWithUser -> {
                        ChatWrapper chat = ChatManager.getInstance().getChatOrNull(chatWithUser.chat.no);
                        if (chat != null) {
                            this.chat = chat;
                            updateUI();
                        }
                    });
        }

        // Runs in both modes. In create mode it only draws the image and dive views.
        updateUI();
        imageUploadFragment = ImageUploadFragment.attach(this);
    }

    private void updateUI() {
        updateProfile();
        updateDive();
        if (isModify()) {
            titleView.setText(chat.getTitle());
            commentView.setText(chat.getChat().chat.comment);
            // Wrapped in a new ArrayList because the adapter removes entries from the very list it
            // is given.
            chatFormAdapter.setList(new ArrayList<>(chat.getChat().copyMembers()));
            secretView.setChecked(chat.getChat().chat.type.secret);

            // The owner profile is only chosen at creation, and save() reads it only on the create
            // path.
            selectProfileView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to ImageUploadHelper so a permission request made during
        // image upload can continue.
        ImageUploadHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Linear exact-match search. It returns -1 for a value that is not an entry, for example 4
     * days.
     */
    private int getDiveIndex(long millis) {
        for (int i = 0; i < DIVE_LIST.length; i++)
            if (DIVE_LIST[i] == millis)
                return i;
        return -1;
    }

    private void updateDive() {
        diveView.setText(Utils.getTimePretty3(this, selectedDiveLimitMillis));
    }

    private void requestDive() {
        // Labels are built in DIVE_LIST order, so the spinner position chosen on OK maps straight
        // back to DIVE_LIST[idx]. Cancel keeps the current limit.
        List<String> list = new ArrayList<>();
        for (long millis : DIVE_LIST)
            list.add(Utils.getTimePretty3(this, millis));

        View view = getLayoutInflater().inflate(R.layout.dialog_spinner, null);
        Spinner spinner = view.findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, list));
        spinner.setSelection(getDiveIndex(selectedDiveLimitMillis));
        new AlertDialog.Builder(this)
                .setTitle(R.string.txt_dive_rule)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int idx = spinner.getSelectedItemPosition();
                        selectedDiveLimitMillis = DIVE_LIST[idx];
                        updateDive();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Create mode is always allowed. In edit mode the current account needs the MASTER bit in the
     * loaded permission map. An account missing from the map is treated as 0, so it has no
     * permissions.
     */
    private Boolean isMaster() {
        if (!isModify())
            return true;
        if (permissionMap == null)
            return false;

        Integer perm = permissionMap.get(ChatManager.getInstance().getAccountNo());
        if (perm == null)
            perm = 0;
        return PermissionHelper.isOn(perm, PermissionHelper.Perm.MASTER);
    }

    private void updateProfile() {
        // INVISIBLE rather than GONE, so the image area keeps its space while no image is set.
        if (profile.type != FileInfo.Type.IMAGE) {
            chatProfileView.setVisibility(View.INVISIBLE);
            return;
        }
        chatProfileView.setVisibility(View.VISIBLE);
        // Loads the image URI built from its meta for the frame size into the chat image view.
        C.picasso().load(MetaHelper.toUri(profile.meta, C.getFrameSize()))
                .into(chatProfileView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_create, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Edit mode sends the chat number with the current field values. Create mode also needs the
     * owner profile picked in SelectProfileFragment, whose view model shares this activity's
     * scope. If none is picked it returns an error observable with a prompt message and sends no
     * request.
     */
    private Observable<ChatWithUser> save() {
        if (isModify()) {
            return O.create(C.conn().requestModify(chat.getNo(),
                    titleView.getText().toString(),
                    commentView.getText().toString(),
                    chatMaxSizeViewModel.maxSize.getValue(),
                    profile,
                    secretView.isChecked(),
                    selectedDiveLimitMillis
            ))
                    .doOnNext(chatWithUser -> chat.diveSubject(true));

        } else {
            SelectProfileFragment.MyViewModel selectProfileVM = ViewModelProviders.of(this).get(SelectProfileFragment.MyViewModel.class);
            // This local Profile shadows the image field, hence this.profile below for the chat
            // image.
            Profile profile = selectProfileVM.selectedProfile.getValue();
            if (profile == null)
                return Observable.error(new MessageResponseException(getString(R.string.msg_select_profile)));

            return O.create(C.conn().requestCreate(
                    titleView.getText().toString(),
                    commentView.getText().toString(),
                    chatMaxSizeViewModel.maxSize.getValue(),
                    profile.member.no,
                    this.profile,
                    secretView.isChecked(),
                    selectedDiveLimitMillis
            ));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new_chat) {
            // A title that is empty after trimming opens a dialog that moves focus back to the
            // title field. Nothing is sent.
            if (titleView.getText().toString().trim().length() == 0) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.msg_chat_create_title_empty)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                titleView.requestFocus();
                            }
                        })
                        .show();
                return super.onOptionsItemSelected(item);
            }

            // Every member in the list needs a non-empty nick before saving.
            if (!chatFormAdapter.isPossableName()) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.msg_chat_create_need_name)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return super.onOptionsItemSelected(item);
            }

            // Disables the menu item until the request terminates, so repeated taps cannot send
            // twice. The result goes to ChatManager, then the form closes, and after a create the
            // new chat opens by its number.
            Runnable runner = new Runnable() {
                @Override
                public void run() {
                    item.setEnabled(false);
                    save().observeOn(O.job())
                            .doOnNext(chatWithUser -> ChatManager.getInstance().onChat(chatWithUser))
                            .compose(ChatFormActivity.this::loadingTransformer)
                            .doAfterTerminate(() -> item.setEnabled(true))
                            .subscribe(chatWithUser -> {
                                ChatFormActivity.this.finish();
                                if (!isModify())
                                    startActivity(ChatActivity.newIntent(getApplicationContext(), chatWithUser.chat.no));
                            });
                }
            };

            // The confirmation differs only in wording between edit and create. "Don't show"
            // records the current time through setLastModifyAlert before saving, and Cancel saves
            // nothing.
            if (C.needModifyAlert()) {
                if (isModify()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.msg_modify_title)
                            .setMessage(R.string.msg_modify_message)
                            .setNeutralButton(R.string.txt_dontshow, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    C.setLastModifyAlert(System.currentTimeMillis());
                                    runner.run();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    runner.run();
                                }
                            })
                            .show();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.msg_create_title)
                            .setMessage(R.string.msg_create_message)
                            .setNeutralButton(R.string.txt_dontshow, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    C.setLastModifyAlert(System.currentTimeMillis());
                                    runner.run();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    runner.run();
                                }
                            })
                            .show();
                }
            } else {
                runner.run();
            }

        }
        // Every item reaches the superclass, including the save action after it has been handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    public static Intent newIntent(Context context) {
        // Intent for create mode: without CHAT_NO the activity reads -1.
        return new Intent(context, ChatFormActivity.class);
    }

    public static Intent newIntent(Context context, long chatNo) {
        Intent intent = new Intent(context, ChatFormActivity.class);
        // Intent for edit mode. onCreate looks up only positive numbers.
        intent.putExtra("CHAT_NO", chatNo);
        return intent;
    }
}
