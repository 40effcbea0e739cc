package model;

import stream.MediaSession;
import stream.ParticipantStateHolder;

/** A member of a call and the media bound to them. */
public class Participant {
    public String userId;
    public ParticipantStateHolder stateHolder;
    public MediaSession mediaSession;

    public Participant(String userId, ParticipantStateHolder stateHolder, MediaSession mediaSession) {
        this.userId = userId;
        this.stateHolder = stateHolder;
        this.mediaSession = mediaSession;
    }
}
