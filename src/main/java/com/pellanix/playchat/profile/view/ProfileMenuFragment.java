/*
 * Builds the action menu that appears when a member profile is opened, either inside a chat or
 * outside one, and runs each menu action. It uses the fragment's own menu and takes no layout
 * position of its own. Once the view is being created, it subscribes to the chat, the profile, the
 * signout flag and, after each profile arrives, the account-block flag. It also fetches a
 * per-account permission bitmap for the chat. Every update stores its value in a field and
 * invalidates the options menu, so onPrepareOptionsMenu recomputes item visibility from that
 * shared state. Selected items open confirmation dialogs through the request helpers, which send
 * the request and pass the result to a callback, mostly finish().
 */
package com.pellanix.playchat.profile.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.common.Utils;
import com.pellanix.playchat.main.PointManager;
import com.pellanix.playchat.profile.ChatObserveManager;
import com.pellanix.playchat.profile.ProfileManager;
import com.pellanix.playchat.profile.ProfileObserveManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.sylania.memberplay.PointHelper;
import net.sylania.memberplay.model.AccountPointInfo;
import net.sylania.memberplay.model.Chat;
import net.sylania.memberplay.model.ChatOpen;
import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.Empty;
import net.sylania.memberplay.model.Member;
import net.sylania.memberplay.model.PermissionHelper;
import net.sylania.memberplay.model.Profile;

public class ProfileMenuFragment extends BaseFragment {

    /**
     * Durations offered for removing a member from a chat (requestOut) and for chat blocks
     * (requestChatBlock), in milliseconds, shortest first. The spinner position indexes this array
     * directly, so position 0 sends 30000. They are long because the largest, 30 days, is
     * 2592000000 ms, which is above the int maximum of 2147483647.
     */
    public static final long[] BLOCK_MILLIS = new long[]{
            TimeUnit.SECONDS.toMillis(30),
            TimeUnit.MINUTES.toMillis(5),
            TimeUnit.MINUTES.toMillis(10),
            TimeUnit.MINUTES.toMillis(30),
            TimeUnit.HOURS.toMillis(1),
            TimeUnit.HOURS.toMillis(5),
            TimeUnit.HOURS.toMillis(10),
            TimeUnit.DAYS.toMillis(1),
            TimeUnit.DAYS.toMillis(7),
            TimeUnit.DAYS.toMillis(30)};

    /**
     * Mute durations for requestMute, indexed by spinner position. Position 0 is 10000 ms and the
     * last, position 5, is one hour, 3600000 ms.
     */
    public static final long[] MUTE_MILLIS = new long[]{
            TimeUnit.SECONDS.toMillis(10),
            TimeUnit.MINUTES.toMillis(1),
            TimeUnit.MINUTES.toMillis(5),
            TimeUnit.MINUTES.toMillis(10),
            TimeUnit.MINUTES.toMillis(30),
            TimeUnit.HOURS.toMillis(1)};

    /**
     * Set from the fragment arguments in onCreate. The profile and signout streams are keyed by
     * it.
     */
    private long profileNo;
    /**
     * Chat number from the arguments, used to observe the chat and its profile. The menu passes -1
     * to requestDirect instead when no chat has been delivered.
     */
    private long chatNo;
    /**
     * Null until the chat stream emits. Many visibility rules treat null as "opened outside a
     * chat".
     */
    private ChatWithUser chat;
    /**
     * Null until the profile stream emits. Until then onOptionsItemSelected ignores every item.
     */
    private Profile profile;
    private boolean signout;
    /**
     * Boxed so that null can mean "not known yet". While it is null, neither the block item nor
     * the unblock item is shown.
     */
    private Boolean accountBlock;
    /**
     * Permission bits per account number. It starts empty, so before onPermissionMap runs, every
     * lookup in isAllow and isMaster falls back to a bitmap of 0.
     */
    private Map<Long, Integer> subMasterBitMap = new HashMap<>();


    /**
     * Runs after each invalidateOptionsMenu call made by the update methods. It derives every
     * item's visibility from the current fields, so a change to any field must be followed by an
     * invalidate to take effect.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        long accountNo = ChatManager.getInstance().getAccountNo();
        // -1 marks "no profile yet", so accountNo != profileAccountNo holds and hasProfile is
        // asked about profile -1. The local profileNo shadows the field and comes from the loaded
        // profile's member, not from the argument.
        long profileAccountNo = -1;
        long profileNo = -1;
        if (profile != null) {
            profileAccountNo = profile.accountNo;
            profileNo = profile.member.no;
        }

        // Only a master of a group chat may grant sub-master permissions or hand over the master
        // role, and only to a present member who is not already master. The two items share one
        // condition.
        menu.findItem(R.id.action_sub_master).setVisible(!signout && chat != null && !chat.chat.type.direct && chat.hasProfile(profileNo) && isMaster(accountNo) && !isMaster(profileAccountNo));
        menu.findItem(R.id.action_master).setVisible(!signout && chat != null && !chat.chat.type.direct && chat.hasProfile(profileNo) && isMaster(accountNo) && !isMaster(profileAccountNo));

        // Outside a chat, a direct message is always offered. Inside a chat, it is offered only
        // from a non-direct chat whose members include the profile.
        boolean viewDirect = false;
        if(chat != null) {
            viewDirect = !chat.chat.type.direct && chat.hasProfile(profileNo);
        }else{
            viewDirect = true;
        }

        // Hidden for the user's own profile or after the profile has signed out.
        menu.findItem(R.id.action_chat_direct).setVisible(!signout && accountNo != profileAccountNo && (viewDirect));
        // Removing a member needs the OUT permission, or MASTER through isAllow. The target must
        // still be in the group chat and must not be the master.
        menu.findItem(R.id.action_chat_out).setVisible(!signout && chat != null && chat.hasProfile(profileNo) && accountNo != profileAccountNo && !chat.chat.type.direct && !isMaster(profileAccountNo) && isAllow(accountNo, PermissionHelper.Perm.OUT));
        // Unlike removal, blocking is offered for a profile that is no longer in the chat, and it
        // uses the same OUT permission.
        menu.findItem(R.id.action_chat_block).setVisible(!signout && chat != null && !chat.hasProfile(profileNo) && accountNo != profileAccountNo && !chat.chat.type.direct && isAllow(accountNo, PermissionHelper.Perm.OUT));
        menu.findItem(R.id.action_chat_mute).setVisible(!signout && chat != null && chat.hasProfile(profileNo) && accountNo != profileAccountNo && !chat.chat.type.direct && !isMaster(profileAccountNo)  && isAllow(accountNo, PermissionHelper.Perm.MUTE));
        // Sending points needs both sides in the chat: the profile through hasProfile, and the
        // current account through hasAccount.
        menu.findItem(R.id.action_point_send).setVisible(!signout && chat != null && chat.hasProfile(profileNo) && chat.hasAccount(accountNo) && accountNo != profileAccountNo);

        // An account-wide block is offered outside a chat, in random chats, and in direct chats
        // whose title parses to a negative number. For example, a title of "-3" gives -3 < 0, so
        // the block is offered.
        boolean accountBlockOffered = false;
        if(chat != null){
            if(chat.chat.type == Chat.Type.DIRECT){
                if(Long.valueOf(chat.chat.title) < 0){
                    accountBlockOffered = true;
                }
            }else if(chat.chat.type == Chat.Type.RANDOM){
                accountBlockOffered = true;
            }
        }else{
            accountBlockOffered = true;
        }

        // After accountBlock is known, exactly one of block and unblock can show, because the two
        // items test accountBlock and !accountBlock.
        menu.findItem(R.id.action_account_block).setVisible(accountBlockOffered && !signout && accountBlock != null && !accountBlock && profile != null && accountNo != profileAccountNo);
        menu.findItem(R.id.action_account_block_clear).setVisible(accountBlockOffered && !signout && accountBlock != null && accountBlock && profile != null && accountNo != profileAccountNo);
        // Reporting is only available outside a chat and is not gated on signout.
        menu.findItem(R.id.action_profile_report).setVisible(chat == null && accountNo != profileAccountNo);
    }

    /**
     * Shows a single-choice list of report categories with an editable text box below it. Send
     * submits whatever text is in the box for profileNo and shows a toast on success.
     */
    private void showReportPopup() {
        // Parallel to the label array given to setSingleChoiceItems. The index of the chosen label
        // selects the preset text at the same index.
        final String[] reason = {
                "선정적인 주제가 포함되어 있습니다.",
                "선정성을 암시하는 표현이 포함되어 있습니다.",
                "폭력/학대 주제가 포함되어 있습니다.",
                "욕설이나 불쾌감을 주는 표현이 포함되어 있습니다.",
                ""
        };
        EditText content = new EditText(getActivity());
        // Starts with no choice selected (-1). Picking a category overwrites the box, and the user
        // can still edit it afterwards.
        content.setMaxLines(2);

        new AlertDialog
                .Builder(getActivity())
                .setTitle(R.string.txt_profile_report)
                .setSingleChoiceItems(new String[]{"선정성", "선정성 암시", "폭력성", "욕설", "기타"}, -1, (dialog, which) -> {
                    content.setText(reason[which]);
                })
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.txt_send, (dialog, which) -> {
                    // The field profileNo from the arguments is reported, not the local value used
                    // in onPrepareOptionsMenu.
                    O.create(C.conn().requestProfileReport(profileNo, content.getText().toString()))
                            .compose(this::loadingComposer)
                            .subscribe(success -> {
                                Toast.makeText(getActivity(), R.string.txt_profile_report_complete, Toast.LENGTH_SHORT).show();
                            });
                })
                .show();

    }

    /**
     * Passed as the success callback of most actions, so a completed action closes the hosting
     * activity.
     */
    public void finish(){
        getActivity().finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // attach always puts both keys. With Bundle.getLong, an absent key would read as 0.
        this.profileNo = getArguments().getLong("profileNo");
        this.chatNo = getArguments().getLong("chatNo");
    }

    /**
     * Only fields and the menu change here. Signout hides every action except report.
     */
    private void updateSignout(boolean signout) {
        this.signout = signout;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * After the chat is stored, permissions are refetched for that chat. Until the reply arrives,
     * isMaster and isAllow use the old map, or an empty one.
     */
    private void updateChat(ChatWithUser chat) {
        this.chat = chat;
        getActivity().invalidateOptionsMenu();
        requestPermission();
    }

    /**
     * Each profile emission starts a block-state subscription for that profile's account, and the
     * subscription is handed to disposable. updateBlock fills accountBlock later, asynchronously.
     */
    private void updateProfile(Profile profile) {
        C.log("updateProfile:"+profile);
        this.profile = profile;
        ProfileManager.getInstance()
                .observeBlockByAccountNo(profile.accountNo)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(this::updateBlock);

        getActivity().invalidateOptionsMenu();
    }

    /**
     * The subscriptions start here rather than in onCreate, and all three deliver on the main
     * thread. Each one feeds an update method that changes state and then invalidates the menu.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Chat
        ChatObserveManager.getInstance()
                .observe(chatNo)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(this::updateChat);

        // Profile
        ProfileObserveManager.getInstance()
                .observe(chatNo, profileNo)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(this::updateProfile);

        // Observes signout for the argument profileNo. The false argument is passed through to
        // ProfileManager unchanged.
        ProfileManager.getInstance()
                .observeSignout(profileNo, false)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(this::updateSignout);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Block results can arrive after the fragment has left its activity. The early return avoids
     * calling invalidateOptionsMenu on a null activity.
     */
    private void updateBlock(Boolean accountBlock) {
        if(getActivity() == null) {
            return;
        }
        this.accountBlock = accountBlock;
        getActivity().invalidateOptionsMenu();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile_chat, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Every action needs the loaded profile, so no item does anything until updateProfile has run.
     * The super call's result is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(profile == null){
            return super.onOptionsItemSelected(item);
        }

        BaseActivity baseActivity = getBaseActivity();
        switch (item.getItemId()) {
            case R.id.action_account_block_clear:
                requestAccountBlockClear(baseActivity, empty -> {
                    Toast.makeText(getActivity(), R.string.msg_account_block_clear_success, Toast.LENGTH_SHORT).show();
                });
                break;

            // Uses the static four-argument requestPermission, which opens the permission editor.
            // The no-argument overload only refreshes the bitmap.
            case R.id.action_sub_master:
                if(chat != null) {
                    requestPermission(baseActivity, chat.chat.no, profile.accountNo, empty -> {
                        finish();
                    });
                }
                break;

            case R.id.action_account_block:
                requestAccountBlock(baseActivity, empty -> {
                    Toast.makeText(getActivity(), R.string.msg_account_block_success, Toast.LENGTH_SHORT).show();
                });
                break;

            case R.id.action_profile_report:
                showReportPopup();
                break;

            case R.id.action_master:
                if(chat != null) {
                    requestMaster(baseActivity, chat.chat.no, profile.accountNo, empty -> {
                        finish();
                    });
                }
                break;

            case R.id.action_chat_block:
                requestChatBlock(baseActivity, chat.chat.no, profile, empty -> {
                    finish();
                });
                break;


            case R.id.action_chat_out:
                requestOut(baseActivity, chat.chat.no, profile.accountNo, open -> {
                    finish();
                });
                break;

            // With no chat loaded, -1 is passed, which makes requestDirect price the request as an
            // outside-chat message.
            case R.id.action_chat_direct:
                if(chat == null) {
                    requestDirect(baseActivity, -1, profile);
                } else {
                    requestDirect(baseActivity, chat.chat.no, profile);
                }
                break;

            case R.id.action_point_send:
                requestPointSend(baseActivity, chat.chat.no, profile, info -> {
                    finish();
                });
                break;

            case R.id.action_chat_mute:
                requestMute(baseActivity, chat.chat.no, profile, empty -> {
                    finish();
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Skipped when the current account is not in the chat. Failures are dropped through O::ignore,
     * so the map keeps its previous contents.
     */
    private void requestPermission() {
        if(!chat.hasAccount(ChatManager.getInstance().getAccountNo())){
            return;
        }

        O.create(C.conn().requestPermission(chat.chat.no))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPermissionMap, O::ignore);
    }

    /**
     * Replaces the whole map, then reruns onPrepareOptionsMenu so that the permission-dependent
     * items update.
     */
    public void onPermissionMap(Map<Long, Integer> subMasterBitMap) {
        this.subMasterBitMap = subMasterBitMap;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Nothing happens when the profile is null or when PointManager has no cached point info yet.
     * The dialog shows the cached balance, pre-fills 100, and sends the entered amount to the
     * profile's account in chatNo.
     */
    public static void requestPointSend(BaseActivity activity, long chatNo, Profile profile, Consumer<AccountPointInfo> subscriber) {
        if(profile == null)
            return;

        AccountPointInfo pointInfo = PointManager.getInstance().pointInfo.getValue();
        if(pointInfo == null){
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_edittext, null);
        EditText editText = view.findViewById(R.id.editText);
        // A plain number class, so the keyboard offers digits only.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText("100");
        new AlertDialog
                .Builder(activity)
                .setTitle(R.string.txt_point_send)
                .setMessage(activity.getString(R.string.fmt_has_point, pointInfo.accountPoint.point))
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.txt_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Integer point = 0;
                        // Integer.valueOf throws on an empty box or on a value above the int
                        // range, such as 3000000000. The dialog then closes without sending.
                        try {
                            point = Integer.valueOf(editText.getText().toString());
                        }catch (Exception e){
                            return;
                        }

                        // Rejects 0, so "0" closes the dialog and no request is made.
                        if(point <= 0){
                            return;
                        }

                        PointManager.getInstance().requestPointSend(chatNo, profile.accountNo, point)
                                .compose(activity::loadingTransformer)
                                .subscribe(subscriber);
                    }
                })
                .show();
    }

    /**
     * Asks for confirmation, then requests that master go to accountNo in chatNo. The subscriber
     * gets the empty result.
     */
    public static void requestMaster(BaseActivity activity, long chatNo, long accountNo, Consumer<Empty> subscriber){
        new AlertDialog
                .Builder(activity)
                .setTitle(R.string.txt_master_permission)
                .setMessage(R.string.msg_master_permission)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.txt_apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        O.create(C.conn().requestPermissionMaster(chatNo, accountNo))
                                .compose(activity::loadingTransformer)
                                .subscribe(subscriber);
                    }
                }).show();
    }

    // 서브마스터 권한
    public static void requestPermission(BaseActivity activity, long chatNo, long accountNo, Consumer<Empty> subscriber) {
        // Fetches the chat's permission bitmap first, so the checkboxes show the account's current
        // bits, and only then opens the dialog.
        O.create(C.conn().requestPermission(chatNo))
                .compose(activity::loadingTransformer)
                .subscribe(subMasterBitMap -> {
                    Integer bit = 0;
                    bit = subMasterBitMap.get(accountNo);
                    // An account with no entry starts with every box unchecked, from a bitmap of
                    // 0.
                    if (bit == null) {
                        bit = 0;
                    }


                    Set<PermissionHelper.Perm> selectedPermSet = new HashSet<>();
                    List<PermissionHelper.Perm> listPerm = new ArrayList<PermissionHelper.Perm>();
                    List<String> permNames = new ArrayList<String>();
                    List<Boolean> permOn = new ArrayList<Boolean>();
                    // Walks Perm in declaration order and keeps only the entries flagged
                    // subMaster. listPerm, permNames and permOn are filled in the same order, so a
                    // dialog index means the same permission in all three.
                    for(int i=0; i<PermissionHelper.Perm.values().length; ++i){
                        PermissionHelper.Perm perm =PermissionHelper.Perm.values()[i];
                        if(perm.subMaster){
                            listPerm.add(perm);
                            permNames.add(perm.name);
                            boolean enable = PermissionHelper.isOn(bit, perm);
                            permOn.add(enable);
                            if(enable){
                                selectedPermSet.add(perm);
                            }
                        }
                    }


                    new AlertDialog
                            .Builder(activity)
                            .setTitle(R.string.txt_sub_master_permission)
                            .setMultiChoiceItems(permNames.toArray(new String[permNames.size()]), Utils.toBooleanArray(permOn), new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    // which is the row index in permNames, which is why
                                    // listPerm.get(which) returns the permission that was toggled.
                                    PermissionHelper.Perm perm = listPerm.get(which);
                                    if(isChecked){
                                        selectedPermSet.add(perm);
                                    }else{
                                        selectedPermSet.remove(perm);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(R.string.txt_apply, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The checked set is folded into one int by
                                    // PermissionHelper.bit and sent as the account's new bitmap
                                    // for the chat.
                                    O.create(C.conn().requestPermissionSet(chatNo, accountNo, PermissionHelper.bit(selectedPermSet)))
                                            .compose(activity::loadingTransformer)
                                            .subscribe(subscriber);
                                }
                            })
                            .show();
                });
    }

    // DM 1:1
    public static void requestDirect(BaseActivity activity, long chatNo, Profile profile) {
        // If a direct chat with this member is already known locally, it is opened directly, with
        // no dialog and no cost.
        ChatWrapper directChat = ChatManager.getInstance().getChatOrNullDirect(chatNo, profile.member.no);
        if (directChat != null) {
            activity.startActivity(ChatActivity.newIntent(activity, directChat.getChat().chat.no));
        } else {
            String btnText = "";
            // A positive chatNo means the request comes from inside a chat and is labelled with
            // INSIDE_CHAT_POINT. 0 or -1 uses OUTSIDE_CHAT_POINT.
            if(chatNo > 0){
                btnText = activity.getString(R.string.fmt_send_p, PointHelper.INSIDE_CHAT_POINT);
            }else{
                btnText = activity.getString(R.string.fmt_send_p, PointHelper.OUTSIDE_CHAT_POINT);
            }

            View view = LayoutInflater.from(activity).inflate(R.layout.direct_request_view, null, false);
            EditText messageView = view.findViewById(R.id.editText);
            new AlertDialog
                    .Builder(activity)
                    .setTitle(activity.getString(R.string.fmt_request_chat_direct, profile.member.nick))
                    .setView(view)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String message = messageView.getText().toString();
                            // An empty message closes the dialog without sending anything.
                            if (TextUtils.isEmpty(message)) {
                                return;
                            }

                            // On success, the returned user is joined in ChatManager before
                            // ChatActivity is started with that user's chat number.
                            O.create(C.conn().requestCreateDirect(chatNo, profile.member.no, message))
                                    .compose(activity::loadingTransformer)
                                    .doOnNext(user -> ChatManager.getInstance().join(user))
                                    .subscribe(user -> activity.startActivity(ChatActivity.newIntent(activity, user.chat.no)));
                        }
                    })
                    .show();
        }
    }

    /**
     * Removes accountNo from a chat that ChatManager already holds and that account is in.
     * Otherwise it returns without showing anything. The selected duration is sent with the
     * request.
     */
    public static void requestOut(BaseActivity activity, long chatNo, long accountNo, Consumer<ChatOpen> subscriber) {
        ChatWrapper chat = ChatManager.getInstance().getChatOrNull(chatNo);
        if (chat == null) {
            return;
        }

        List<String> items = new ArrayList<>();
        for (long block : BLOCK_MILLIS) {
            items.add(Utils.getTimePretty(activity, block));
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_spinner, null);
        Spinner spinner = view.findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, items));
        // Defaults to the first duration, 30 seconds.
        spinner.setSelection(0);

        ChatUser user = chat.getChat().getUserByAccountNo(accountNo);
        if(user == null){
            return;
        }

        Member member = user.profile.member;

        new AlertDialog
                .Builder(activity)
                .setTitle(activity.getString(R.string.fmt_out, member.nick))
                .setMessage(R.string.txt_out_message)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The spinner position picks the duration. For example, position 4 sends
                        // 3600000 ms, which is one hour. The returned chat goes to
                        // ChatManager.onChat on the job scheduler, and the subscriber then runs on
                        // the main thread.
                        O.create(C.conn().requestOut2(chat.getChat().chat.no, user.accountNo, BLOCK_MILLIS[spinner.getSelectedItemPosition()]))
                                .compose(activity::loadingTransformer)
                                .observeOn(O.job())
                                .doOnNext(open -> ChatManager.getInstance().onChat(open.chat))
                                .observeOn(O.main())
                                .subscribe(subscriber);
                    }
                }).show();
    }

    /**
     * An instance method because it reads the profile field and getString. The confirmation names
     * the member, and the block targets the profile's account.
     */
    public void requestAccountBlock(BaseActivity activity, Consumer<Empty> subscriber) {
        new AlertDialog
                .Builder(activity)
                .setMessage(getString(R.string.fmt_block, profile.member.nick))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.txt_account_block, (dialog, which) -> {
                    ProfileManager.getInstance().requestBlockByAccountNo(profile.accountNo)
                            .compose(activity::loadingTransformer)
                            .subscribe(subscriber);

                }).show();
    }

    /**
     * Mirrors requestAccountBlock but clears the account block.
     */
    public void requestAccountBlockClear(BaseActivity activity, Consumer<Empty> subscriber) {

        new AlertDialog
                .Builder(activity)
                .setMessage(getString(R.string.fmt_block_clear, profile.member.nick))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.txt_account_block_clear, (dialog, which) -> {
                    ProfileManager.getInstance().requestAccountBlockClear(profile.accountNo)
                            .compose(activity::loadingTransformer)
                            .subscribe(subscriber);

                }).show();
    }

    /**
     * Needs chatNo to be a chat that ChatManager holds. The request uses that chat's own number
     * and the profile's account, with the chosen BLOCK_MILLIS entry.
     */
    public static void requestChatBlock(BaseActivity activity, long chatNo, Profile profile, Consumer<Empty> subscriber) {
        ChatWrapper chat = ChatManager.getInstance().getChatOrNull(chatNo);
        if (chat == null) {
            return;
        }
        Member member = profile.member;

        List<String> items = new ArrayList<>();
        for (long block : BLOCK_MILLIS) {
            items.add(Utils.getTimePretty(activity, block));
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_spinner, null);
        Spinner spinner = view.findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, items));
        spinner.setSelection(0);

        new AlertDialog
                .Builder(activity)
                .setTitle(activity.getString(R.string.fmt_chat_block, member.nick))
                .setMessage(R.string.txt_block_message)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        O.create(C.conn().requestChatBlock(chat.getChat().chat.no, profile.accountNo, BLOCK_MILLIS[spinner.getSelectedItemPosition()]))
                                .compose(activity::loadingTransformer)
                                .observeOn(O.main())
                                .subscribe(subscriber);
                    }
                }).show();
    }

    /**
     * Same flow as requestChatBlock but uses MUTE_MILLIS. Position 2, for example, mutes for
     * 300000 ms, which is five minutes.
     */
    public static void requestMute(BaseActivity activity, long chatNo, Profile profile, Consumer<Empty> subscriber) {
        ChatWrapper chat = ChatManager.getInstance().getChatOrNull(chatNo);
        if (chat == null) {
            return;
        }
        Member member = profile.member;

        List<String> items = new ArrayList<>();
        for (long mute : MUTE_MILLIS) {
            items.add(Utils.getTimePretty(activity, mute));
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_spinner, null);
        Spinner spinner = view.findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, items));
        spinner.setSelection(0);

        new AlertDialog
                .Builder(activity)
                .setTitle(activity.getString(R.string.fmt_mute, member.nick))
                .setMessage(R.string.txt_mute_message)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        O.create(C.conn().requestMute(chat.getChat().chat.no, profile.accountNo, MUTE_MILLIS[spinner.getSelectedItemPosition()]))
                                .compose(activity::loadingTransformer)
                                .observeOn(O.main())
                                .subscribe(subscriber);
                    }
                }).show();
    }


    /**
     * Passes MASTER alongside perm to isOnOr, so the master role is also accepted for a check.
     * Accounts without an entry use a bitmap of 0.
     */
    private boolean isAllow(long accountNo, PermissionHelper.Perm perm) {
        Integer bit = subMasterBitMap.get(accountNo);
        if(bit == null){
            bit = 0;
        }
        return PermissionHelper.isOnOr(bit, perm, PermissionHelper.Perm.MASTER);
    }

    /**
     * Tests only the MASTER bit of the account's bitmap.
     */
    private boolean isMaster(long accountNo) {
        Integer bit = subMasterBitMap.get(accountNo);
        if(bit == null){
            bit = 0;
        }
        return PermissionHelper.isOn(bit, PermissionHelper.Perm.MASTER);
    }


    /**
     * Adds the fragment with a tag only and no container, so it contributes its menu without a
     * view slot.
     */
    public static void attach(Context context, FragmentManager fragmentManager, long profileNo, long chatNo) {
        String tag = ProfileMenuFragment.class.getName();
        // The tag is the class name, so a second call made while one is attached does nothing,
        // even when it passes a different profileNo or chatNo.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = Fragment.instantiate(context, ProfileMenuFragment.class.getName());

            Bundle bundle = new Bundle();
            bundle.putLong("profileNo", profileNo);
            bundle.putLong("chatNo", chatNo);
            fragment.setArguments(bundle);
            // The instance is retained across configuration changes, so its fields and
            // subscriptions are kept when the activity is recreated.
            fragment.setRetainInstance(true);
            transaction.add(fragment, tag);
            transaction.commit();
        }
    }

}
