package model;

/** Latest statistics entry of one participant. */
public class ParticipantStats {
}
