package com.pellanix.playchat.profile;

import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sylania.memberplay.model.Empty;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.ProfileImage;

public class ProfileImageManager {
    private static ProfileImageManager instance;
    public static ProfileImageManager getInstance() {
        if(instance == null) {
            instance = new ProfileImageManager();
        }
        return instance;
    }

    /**
     * New observers are seeded from profileListMap. An unloaded chat gives an empty stream until a
     * list arrives.
     */
    private ObserveMap<Long, List<ProfileImage>> observeMap = new ObserveMap<>(this::getProfileImage);
    private Map<Long, List<ProfileImage>> profileListMap = new HashMap<>();

    private List<ProfileImage> getProfileImage(long chatNo) {
        return profileListMap.get(chatNo);
    }

    /**
     * The cache is written before notify, so a processor created afterwards sees the same list.
     */
    private void onProfileImageList(long chatNo, List<ProfileImage> list) {
        profileListMap.put(chatNo, list);
        observeMap.notify(chatNo, list);
    }

    public Flowable<List<ProfileImage>> observe(long chatNo) {
        return observeMap.observe(chatNo);
    }

    public Single<List<ProfileImage>> requestProfileImageList(long chatNo) {
        return O.createSingle(C.conn().requestProfileImageList(chatNo))
                .doOnSuccess(list -> {
                    onProfileImageList(chatNo, list);
                });
    }

    /**
     * Does nothing if the list was never loaded or has no such image. Only the first match is
     * removed. It works on a copy, so lists already emitted stay unchanged.
     */
    private void updateProfileImageDel(long chatNo, long imageNo) {
        List<ProfileImage> oldList = getProfileImage(chatNo);
        if(oldList == null) {
            return;
        }
        List<ProfileImage> list = new ArrayList<>(oldList);
        for(int i=0; i< list.size(); i++) {
            ProfileImage one = list.get(i);
            if(one.no == imageNo) {
                list.remove(i);
                onProfileImageList(chatNo, list);
                return;
            }
        }
    }

    /**
     * If no list was loaded, the result holds only the new image until a full request replaces it.
     */
    private void updateProfileImageAdd(long chatNo, ProfileImage profileImage) {
        List<ProfileImage> oldList = getProfileImage(chatNo);
        if(oldList == null) {
            oldList = new ArrayList<>();
        }
        List<ProfileImage> list = new ArrayList<>(oldList);
        list.add(profileImage);
        onProfileImageList(chatNo, list);
    }

    /**
     * Only imageNo goes to the server. chatNo just selects which cached list to update.
     */
    public Single<Empty> requestProfileImageDel(long chatNo, long imageNo) {
        return O.createSingle(C.conn().requestProfileImageDel(imageNo))
                .doOnSuccess(empty -> {
                    updateProfileImageDel(chatNo, imageNo);
                });
    }

    public Single<ProfileImage> requestProfileImageNew(long chatNo, FileInfo.Image image) {
        return O.createSingle(C.conn().requestProfileImageNew(chatNo, image))
                .doOnSuccess(profileImage -> {
                    updateProfileImageAdd(chatNo, profileImage);
                });
    }


}
