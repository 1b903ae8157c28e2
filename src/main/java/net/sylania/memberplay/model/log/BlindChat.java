package net.sylania.memberplay.model.log;

/**
 * Marker interface with no members; ImageBlind implements it to tag its logs.
 */
public interface BlindChat {
}
