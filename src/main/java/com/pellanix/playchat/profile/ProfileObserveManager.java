/*
 * Gives each chat its own ObserveMap from member number to Profile, created on first use and then
 * kept. New observers are seeded from ProfileManager's cache for that chat. onProfile, which
 * ProfileManager calls for each profile it receives, pushes updates to anyone watching that
 * member.
 */
package com.pellanix.playchat.profile;

import com.pellanix.playchat.common.C;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

import net.sylania.memberplay.model.Profile;

public class ProfileObserveManager {
    private static ProfileObserveManager instance;
    public static ProfileObserveManager getInstance() {
        if(instance == null) {
            instance = new ProfileObserveManager();
        }
        return instance;
    }

    private Map<Long, ObserveMap<Long, Profile>> chatObserveMap = new HashMap<>();

    private Profile getProfile(long chatNo, long memberNo) {
        C.log("ProfileManager.getProfile("+chatNo+","+memberNo+")");
        return ProfileManager.getInstance().getProfile(chatNo, memberNo);
    }

    private synchronized ObserveMap<Long, Profile> getOrNewObserveMap(long chatNo) {
        ObserveMap<Long, Profile> observeMap = chatObserveMap.get(chatNo);
        if(observeMap == null) {
            // The supplier captures chatNo, so seeding looks up the member within this map's own
            // chat.
            observeMap = new ObserveMap<>((memberNo) -> getProfile(chatNo, memberNo));
            chatObserveMap.put(chatNo, observeMap);
        }
        return observeMap;
    }

    public void onProfile(long chatNo, Profile profile) {
        C.log("ProfileManager.onProfile("+chatNo+","+profile+")");
        // Creates the chat's map if needed, but the update is delivered only when that member
        // already has an observer.
        getOrNewObserveMap(chatNo).notify(profile.member.no, profile);
    }

    public Flowable<Profile> observe(long chatNo, long memberNo) {
        return getOrNewObserveMap(chatNo).observe(memberNo);
    }
}
