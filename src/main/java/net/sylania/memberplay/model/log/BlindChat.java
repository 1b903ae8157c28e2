package net.sylania.memberplay.model.log;

/**
 * Marker interface with no members; ImageBlind and MessageBlind implement it to tag
 * their logs.
 */
public interface BlindChat {
}
