package com.pellanix.playchat.common.model;

/**
 * Maintenance notice inside the gate's route answer, read by Gson.
 */
public class Maintenance {
    public String title;
    public String message;

    @Override
    public String toString() {
        return "Maintenance{" +
                "title='" + title + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
