/*
 * Holds the current account's master profile and a paged list of profiles, publishing both through
 * BehaviorProcessors, and caches other profiles per chat number. Every profile received from the
 * server goes through updateProfileCache. That method forwards it to ProfileObserveManager and
 * then either makes it the master or stores it under its chat. The published list always starts
 * with the live master or, when there is none, a placeholder entry named from a string resource.
 * Sign-out and block states are loaded lazily through ObserveSingleMap.
 */
package com.pellanix.playchat.profile;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.processors.BehaviorProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sylania.memberplay.model.Empty;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Member;
import net.sylania.memberplay.model.OptionalModel;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.Sex;

public class ProfileManager {
    private static ProfileManager instance;
    public static ProfileManager getInstance() {
        if(instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    /**
     * Starts empty. A present master with delYn set counts as no master in hasMaster and
     * getMasterLive.
     */
    private OptionalModel<Profile> master = OptionalModel.empty();
    private final BehaviorProcessor<OptionalModel<Profile>> masterUpdated = BehaviorProcessor.create();

    /**
     * Profiles from the pages loaded so far, without the master entry that notifyWithMaster puts
     * in front.
     */
    private List<Profile> list = new ArrayList<>();
    private final BehaviorProcessor<List<Profile>> listUpdated = BehaviorProcessor.create();

    private boolean masterInitialized = false;
    private Map<Long, Map<Long, Profile>> chatProfileCacheMap = new HashMap<>();
    /**
     * Paging cursor: the smallest lastLoginMillis seen so far, or -1 before the first page.
     */
    private long minLastLoginMillis = -1L;
    private ObserveSingleMap<Long, Boolean> profileSignoutMap = new ObserveSingleMap<>((memberNo) -> {
        return O.createSingle(C.conn().requestSignoutGet(memberNo));
    });
    private ObserveSingleMap<Long, Boolean> profileBlockMap = new ObserveSingleMap<>((accountNo) -> {
        return O.createSingle(C.conn().requestAccountBlockGet(accountNo));
    });

    /**
     * Loads the first page as soon as the singleton is created.
     */
    private ProfileManager() {
        requestProfileList(true)
                .subscribe();
    }

    public Flowable<OptionalModel<Profile>> getMasterUpdated() {
        return masterUpdated
                .onBackpressureDrop();
    }

    /**
     * Same stream as getMasterUpdated, but a deleted master is mapped to empty so observers see it
     * as absent.
     */
    public Flowable<OptionalModel<Profile>> getMasterUpdatedLive() {
        return getMasterUpdated()
                .map(master -> {
                    if(master.isPresent() && master.value.delYn) {
                        return OptionalModel.<Profile>empty();
                    }
                    return master;
                });
    }

    public Flowable<List<Profile>> getListUpdated() {
        return listUpdated.onBackpressureDrop();
    }

    public boolean hasMaster() {
        return master.isPresent() && !master.value.delYn;
    }

    /**
     * Republishes the list as well, because its first entry depends on the master.
     */
    public synchronized void onMaster(OptionalModel<Profile> master) {
        this.master = master;
        this.masterInitialized = true;
        this.masterUpdated.onNext(this.master);
        updateList(this.list);
    }

    public boolean isMasterInitialized() {
        return masterInitialized;
    }

    private void addList(List<Profile> list) {
        // Appends to the current list in place, then publishes a new list with the master entry in
        // front.
        this.list.addAll(list);
        notifyWithMaster();
    }

    private void updateList(List<Profile> list) {
        this.list = list;
        notifyWithMaster();
    }

    private void notifyWithMaster() {
        List<Profile> newList = new ArrayList<>();
        if(hasMaster()) {
            newList.add(getMasterLive());
        } else {
            // Placeholder for the missing master, built for the current account with member number
            // -1 and a name from the string resource.
            newList.add(new Profile(
                    ChatManager.getInstance().getAccountNo(), new Member(-1
                    , C.context().getString(R.string.txt_master_profile_insert)
                    , FileInfo.Image.NULL, true), null, Sex.UNKNOWN, -1
                    , -1, null, true));
        }
        newList.addAll(this.list);
        this.listUpdated.onNext(newList);
    }

    public Profile getMasterLive() {
        if(!hasMaster()) {
            return null;
        }
        return master.value;
    }

    private synchronized void updateProfileCache(long chatNo, Profile profile) {
        ProfileObserveManager.getInstance().onProfile(chatNo, profile);
        // Only a profile of the current account that is flagged as master replaces the master.
        // Such a profile is not put in the per-chat cache.
        boolean isMaster = profile.accountNo == ChatManager.getInstance().getAccountNo() && profile.member.master;
        if(isMaster) {
            onMaster(new OptionalModel<>(profile));
            return;
        } else {
            Map<Long, Profile> profileMap = chatProfileCacheMap.get(chatNo);
            if(profileMap == null) {
                profileMap = new HashMap<>();
                chatProfileCacheMap.put(chatNo, profileMap);
            }
            // Keyed by member number, so a newer profile for the same member in that chat replaces
            // the old one.
            profileMap.put(profile.member.no, profile);
        }
    }

    public Single<List<Profile>> requestProfileList(boolean refresh) {
        // A refresh resets the cursor so that the request fetches the first page again.
        if(refresh) {
            this.minLastLoginMillis = -1L;
        }

        // Captured before the request, because the success handler below changes
        // minLastLoginMillis. Example: a page with lastLoginMillis 500, 300, 400 leaves the cursor
        // at 300 for the next call.
        boolean firstPage = this.minLastLoginMillis < 0;
        return O.createSingle(C.conn().requestProfileListNext(this.minLastLoginMillis))
                .doOnSuccess(list -> {
                    // Profiles from the list call are cached under chat number -1, and getProfile
                    // reads that entry like any other chat.
                    for(Profile profile : list) {
                        // 프로필 메모리 캐쉬 업데이트
                        updateProfileCache(-1, profile);
                        // keep the oldest login time as the cursor for the next page
                        if(this.minLastLoginMillis < 0 || this.minLastLoginMillis > profile.lastLoginMillis) {
                            this.minLastLoginMillis = profile.lastLoginMillis;
                        }
                    }
                })
                .doOnSuccess(list -> {
                    // The first page replaces the list, and later pages are appended to it.
                    if(firstPage) {
                        updateList(list);
                    } else {
                        addList(list);
                    }
                });
    }

    public Single<Profile> requestProfile(long chatNo, long memberNo) {
        return O.createSingle(C.conn().requestProfile(chatNo, memberNo))
                .doOnSuccess(profile -> {
                    updateProfileCache(chatNo, profile);
                });
    }

    /**
     * chatNo is not sent to the server. It only picks the cache entry the saved profile is stored
     * under.
     */
    public Single<Profile> requestProfileSaveMy(long chatNo, long profileNo, FileInfo.Image image, String nick
        , String statusMsg, String introduceMsg, Sex sex, int birthYear, boolean master) {
        return O.createSingle(C.conn().requestProfileSave(profileNo, image, nick,
                statusMsg, introduceMsg, sex, birthYear, master))
                .doOnSuccess(profile -> {
                    updateProfileCache(chatNo, profile);
                });
    }

    /**
     * A live master with a matching member number is returned for any chat. Otherwise the chat's
     * cache is used, which gives null when nothing is cached.
     */
    public Profile getProfile(long chatNo, long memberNo) {
        Profile profileMaster = getMasterLive();
        if(profileMaster != null && profileMaster.member.no == memberNo) {
            return profileMaster;
        }
        Map<Long, Profile> profileMap = chatProfileCacheMap.get(chatNo);
        if(profileMap == null) {
            return null;
        }
        return profileMap.get(memberNo);
    }

    /**
     * With request set to true, the sign-out state is fetched again even if a value is cached,
     * unless a fetch is already running.
     */
    public Flowable<Boolean> observeSignout(long memberNo, boolean request) {
        return profileSignoutMap.observe(memberNo, request);
    }

    public Flowable<Boolean> observeBlockByAccountNo(long accountNo) {
        return profileBlockMap.observe(accountNo);
    }

    /**
     * Once the server confirms, the block state is set to true locally, so observers update
     * without fetching it again.
     */
    public Single<Empty> requestBlockByAccountNo(long accountNo) {
        return O.createSingle(C.conn().requestAccountBlock(accountNo))
                .doOnSuccess((empty) -> {
                    profileBlockMap.notify(accountNo, true);
                });

    }

    /**
     * Mirror of requestBlockByAccountNo, setting the cached state to false.
     */
    public Single<Empty> requestAccountBlockClear(long accountNo) {
        return O.createSingle(C.conn().requestAccountBlockClear(accountNo))
                .doOnSuccess((empty) -> {
                    profileBlockMap.notify(accountNo, false);
                });
    }
}
