/*
 * Keeps each profile's image list in memory and streams it to observers through an ObserveMap
 * keyed by profile number. The server calls for loading, adding and deleting images update the
 * cache only after they succeed. Each update builds a new list and passes it to
 * onProfileImageList, which stores it and notifies observers.
 */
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
     * New observers are seeded from profileImageListMap. An unloaded profile gives an empty stream
     * until a list arrives.
     */
    private ObserveMap<Long, List<ProfileImage>> observeMap = new ObserveMap<>(this::getProfileImageList);
    /**
     * Last known list per profile. These same lists are published to observers, so they are
     * replaced rather than changed in place.
     */
    private Map<Long, List<ProfileImage>> profileImageListMap = new HashMap<>();

    private List<ProfileImage> getProfileImageList(long profileNo) {
        return profileImageListMap.get(profileNo);
    }

    private void onProfileImageList(long profileNo, List<ProfileImage> list) {
        profileImageListMap.put(profileNo, list);
        observeMap.notify(profileNo, list);
    }

    public Flowable<List<ProfileImage>> observe(long profileNo) {
        return observeMap.observe(profileNo);
    }

    /**
     * On success the fetched list replaces the cached one for that profile and is sent to its
     * observers.
     */
    public Single<List<ProfileImage>> requestProfileImageList(long profileNo) {
        return O.createSingle(C.conn().requestProfileImageList(profileNo))
                .doOnSuccess(list -> {
                    onProfileImageList(profileNo, list);
                });
    }

    /**
     * Does nothing when the profile's list was never loaded or the image is not in it. Only the
     * first entry with that number is removed.
     */
    private void updateProfileImageDel(long profileNo, long imageNo) {
        List<ProfileImage> oldList = getProfileImageList(profileNo);
        if(oldList == null) {
            return;
        }
        // Copies the list so the one already handed to observers is not changed under them.
        List<ProfileImage> list = new ArrayList<>(oldList);
        for(int i=0; i< list.size(); i++) {
            ProfileImage one = list.get(i);
            if(one.no == imageNo) {
                list.remove(i);
                onProfileImageList(profileNo, list);
                return;
            }
        }
    }

    private void updateProfileImageAdd(long profileNo, ProfileImage profileImage) {
        List<ProfileImage> oldList = getProfileImageList(profileNo);
        // An unloaded profile starts from an empty list, so after one add its cache holds a
        // one-element list until requestProfileImageList replaces it.
        if(oldList == null) {
            oldList = new ArrayList<>();
        }
        List<ProfileImage> list = new ArrayList<>(oldList);
        list.add(profileImage);
        onProfileImageList(profileNo, list);
    }

    /**
     * Only imageNo goes to the server. profileNo just selects which cached list to update.
     */
    public Single<Empty> requestProfileImageDel(long profileNo, long imageNo) {
        return O.createSingle(C.conn().requestProfileImageDel(imageNo))
                .doOnSuccess(empty -> {
                    updateProfileImageDel(profileNo, imageNo);
                });
    }

    public Single<ProfileImage> requestProfileImageNew(long profileNo, FileInfo.Image image) {
        return O.createSingle(C.conn().requestProfileImageNew(profileNo, image))
                .doOnSuccess(profileImage -> {
                    updateProfileImageAdd(profileNo, profileImage);
                });
    }


}
