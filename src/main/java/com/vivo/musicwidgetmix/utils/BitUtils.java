package com.vivo.musicwidgetmix.utils;

/**
 * The support-event bit mask a player reports for the playing song (EventKeys.KEY_SUPPORT_EVENT),
 * and the mask each play control type supports at most.
 * <p>
 * Bits: 1, 2 and 4 are play/pause, next and previous (7 is what every player can do), 8 lyrics,
 * 16 seeking, 32 the music tag that picks the card colour, 64 favourite, 128 loop mode, and
 * 0x100, 0x200, 0x400 the current, favourite and local list (MusicData.ListType 1, 2 and 3).
 */
public class BitUtils {

    public static final int FLAG_PLAY_PAUSE = 0x1;
    public static final int FLAG_NEXT = 0x2;
    public static final int FLAG_PREV = 0x4;
    public static final int FLAG_LYRIC = 0x8;
    public static final int FLAG_SEEK = 0x10;
    public static final int FLAG_MUSIC_TAG = 0x20;
    public static final int FLAG_FAVORITE = 0x40;
    public static final int FLAG_LOOP_MODE = 0x80;
    public static final int FLAG_CURRENT_LIST = 0x100;
    public static final int FLAG_FAVORITE_LIST = 0x200;
    public static final int FLAG_LOCAL_LIST = 0x400;
    /** The list bits; the built-in player's 0xFFF also sets the spare 0x800. */
    public static final int LIST_FLAGS = 0xF00;

    /** Play/pause, next and previous: what every controller starts with. */
    public static final int BASIC_EVENTS = FLAG_PLAY_PAUSE | FLAG_NEXT | FLAG_PREV;

    public static boolean hasFlag(int flags, int flag) {
        // Every bit of flag must be set: hasFlag(5, 3) is false even though bit 1 is set. A flag
        // of 0 always gives true.
        return (flags & flag) == flag;
    }

    /**
     * The events a play control type supports at most (the player-type table: 0/3 the built-in
     * player, 1 QQ, 2 any media-session app, 4 Ximalaya, 5 Kugou, 6 NetEase, 7 the news reader,
     * 8 and 9-21 media-session or cooperating apps). The current song may report fewer.
     */
    public static int getDefaultSupportEvent(int playControlType) {
        switch (playControlType) {
            case 0:
            case 3:
                // 0xFFF sets every bit up to 0x800, so the built-in player passes every check.
                return 0xFFF;
            case 1:
            case 5:
                // = 0x7FF, every known bit.
                return BASIC_EVENTS | FLAG_LYRIC | FLAG_SEEK | FLAG_MUSIC_TAG | FLAG_FAVORITE
                        | FLAG_LOOP_MODE | FLAG_CURRENT_LIST | FLAG_FAVORITE_LIST | FLAG_LOCAL_LIST;
            case 6:
                // = 0x1DF: no music tag (0x20), and only the current list.
                return BASIC_EVENTS | FLAG_LYRIC | FLAG_SEEK | FLAG_FAVORITE | FLAG_LOOP_MODE
                        | FLAG_CURRENT_LIST;
            case 4:
                // = 0x187: the basic controls, loop mode and the current list.
                return BASIC_EVENTS | FLAG_LOOP_MODE | FLAG_CURRENT_LIST;
            case 16:
            case 19:
            case 20:
                // = 0x7DF: the same as types 1 and 5 without the music tag.
                return BASIC_EVENTS | FLAG_LYRIC | FLAG_SEEK | FLAG_FAVORITE | FLAG_LOOP_MODE
                        | FLAG_CURRENT_LIST | FLAG_FAVORITE_LIST | FLAG_LOCAL_LIST;
            case 2:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
            case 21:
                // = 0x17: the basic controls plus seeking.
                return BASIC_EVENTS | FLAG_SEEK;
            default:
                // Every other type, 7 included, gets only the basic 0x7.
                return BASIC_EVENTS;
        }
    }

    /** The list bits (0x100 current, 0x200 favourite, 0x400 local) of a play control type. */
    public static int toListSupportFlags(int playControlType) {
        // For example, type 4: 0x187 & 0xF00 = 0x100, the current list only.
        return getDefaultSupportEvent(playControlType) & LIST_FLAGS;
    }

    public static boolean isLrcSupported(int playControlType) {
        // True for types 0, 1, 3, 5, 6, 16, 19 and 20.
        return hasFlag(getDefaultSupportEvent(playControlType), FLAG_LYRIC);
    }

    /** Whether the play control type reports music tags, which the card colour follows. */
    public static boolean isPlayControlSupported(int playControlType) {
        // Tests FLAG_MUSIC_TAG, so it is true only for types 0, 1, 3 and 5.
        return hasFlag(getDefaultSupportEvent(playControlType), FLAG_MUSIC_TAG);
    }

    /**
     * True when the play control type supports {@code flag} but the current support event lacks
     * it: the app can do it once a song that allows it plays.
     */
    public static boolean needsPlay(int playControlType, int supportEvent, int flag) {
        // For example, type 6 with support event 0x7 and FLAG_LYRIC: the type has 0x8 and the song
        // lacks it, so the result is true.
        return hasFlag(getDefaultSupportEvent(playControlType), flag) && !hasFlag(supportEvent, flag);
    }

    /**
     * True when the play control type has the list of {@code listType} (1 current, 2 favourite,
     * 3 local) but the current support event does not offer it: the list is empty for now.
     */
    public static boolean isListEmpty(int playControlType, int supportEvent, int listType) {
        // An out-of-range list type gives false, as if the list were there, instead of shifting
        // onto a bit that is no list.
        if (listType < 1 || listType > 3) {
            return false;
        }
        // FLAG_LOOP_MODE (0x80) shifted by 1, 2 or 3 gives 0x100, 0x200 or 0x400: the current,
        // favourite and local list bits.
        return needsPlay(playControlType, supportEvent, FLAG_LOOP_MODE << listType);
    }
}
