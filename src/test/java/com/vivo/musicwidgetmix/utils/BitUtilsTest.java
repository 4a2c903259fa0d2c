package com.vivo.musicwidgetmix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;

import org.junit.Test;

public class BitUtilsTest {

    /** The bits the app reads by number, and a flag of several bits needs all of them. */
    @Test
    public void flagsAreTheBitsTheCallersRead() {
        // MusicIconsHelper reads loop mode as 0x80, favourite as 0x40 and the lists as 0x100..0x400
        assertEquals(0x80, BitUtils.FLAG_LOOP_MODE);
        assertEquals(0x40, BitUtils.FLAG_FAVORITE);
        // 0x700 is 0x100 | 0x200 | 0x400, one bit per list.
        assertEquals(0x700, BitUtils.FLAG_CURRENT_LIST | BitUtils.FLAG_FAVORITE_LIST | BitUtils.FLAG_LOCAL_LIST);
        // a media session that can seek reports 23, one that cannot 7
        assertEquals(7, BitUtils.BASIC_EVENTS);
        // 7 | FLAG_SEEK = 23, so FLAG_SEEK is 16.
        assertEquals(23, BitUtils.BASIC_EVENTS | BitUtils.FLAG_SEEK);
        // FM on the built-in player (0xF2F) has lyrics and tags but no seeking
        assertTrue(BitUtils.hasFlag(0xF2F, BitUtils.FLAG_LYRIC | BitUtils.FLAG_MUSIC_TAG));
        // hasFlag needs every bit of the mask. 0xF2F lacks the seek bit, so seek with lyric fails.
        assertFalse(BitUtils.hasFlag(0xF2F, BitUtils.FLAG_SEEK | BitUtils.FLAG_LYRIC));
    }

    @Test
    public void defaultSupportEventFollowsThePlayerTable() {
        // types 0 and 3 (built-in player) support everything MusicController can report
        assertEquals(0xFFF, BitUtils.getDefaultSupportEvent(0));
        // 0xFFF is all twelve bits set.
        assertEquals(0xFFF, BitUtils.getDefaultSupportEvent(3));
        // only the built-in player, QQ and Kugou report music tags
        for (int type = 0; type <= 21; type++) {
            boolean tags = type == 0 || type == 1 || type == 3 || type == 5;
            assertEquals("type " + type, tags, BitUtils.isPlayControlSupported(type));
        }
        // LrcHelper hides lyrics at once for types 7, 4 and 2
        assertFalse(BitUtils.isLrcSupported(2));
        assertFalse(BitUtils.isLrcSupported(4));
        assertFalse(BitUtils.isLrcSupported(7));
        assertTrue(BitUtils.isLrcSupported(6));
        // media-session players can seek, the news reader only plays, unknown types too
        assertEquals(BitUtils.BASIC_EVENTS | BitUtils.FLAG_SEEK, BitUtils.getDefaultSupportEvent(9));
        assertEquals(BitUtils.BASIC_EVENTS, BitUtils.getDefaultSupportEvent(7));
        assertEquals(BitUtils.BASIC_EVENTS, BitUtils.getDefaultSupportEvent(99));
        // the lists come from the same table; Ximalaya and NetEase only offer the current play list
        assertEquals(0x700, BitUtils.toListSupportFlags(1));
        assertEquals(BitUtils.FLAG_CURRENT_LIST, BitUtils.toListSupportFlags(4));
        assertEquals(BitUtils.FLAG_CURRENT_LIST, BitUtils.toListSupportFlags(6));
        // Type 2 offers no list at all.
        assertEquals(0, BitUtils.toListSupportFlags(2));
        // the built-in player's mask also carries the spare 0x800 bit
        assertEquals(0xF00, BitUtils.toListSupportFlags(0));
    }

    @Test
    public void needsPlayOnlyWhenTheTypeSupportsWhatTheSongLacks() {
        // QQ supports the loop mode; a song reporting only the basic events needs playing first
        assertTrue(BitUtils.needsPlay(1, BitUtils.BASIC_EVENTS, BitUtils.FLAG_LOOP_MODE));
        // 0x7FF already holds the loop-mode bit, so no play is needed.
        assertFalse(BitUtils.needsPlay(1, 0x7FF, BitUtils.FLAG_LOOP_MODE));
        // a media-session player never has a loop mode, so playing does not help
        assertFalse(BitUtils.needsPlay(2, BitUtils.BASIC_EVENTS, BitUtils.FLAG_LOOP_MODE));
    }

    @Test
    public void listIsEmptyWhenTheTypeHasTheListButTheSongDoesNotOfferIt() {
        int current = MusicData.ListType.LIST_TYPE_CURRENT_LIST;
        int favorite = MusicData.ListType.LIST_TYPE_FAVORITE_LIST;
        int local = MusicData.ListType.LIST_TYPE_LOCAL_LIST;
        int onlyFavorite = BitUtils.BASIC_EVENTS | BitUtils.FLAG_FAVORITE_LIST;
        // Type 1 offers every list, so a song with only the favourite-list flag leaves the current
        // and local lists empty.
        assertTrue(BitUtils.isListEmpty(1, onlyFavorite, current));
        assertFalse(BitUtils.isListEmpty(1, onlyFavorite, favorite));
        assertTrue(BitUtils.isListEmpty(1, onlyFavorite, local));
        // Ximalaya has no local list at all: not empty, just not provided
        assertFalse(BitUtils.isListEmpty(4, BitUtils.BASIC_EVENTS, local));
        // List types 0 and 4 are not reported empty.
        assertFalse(BitUtils.isListEmpty(1, BitUtils.BASIC_EVENTS, 0));
        assertFalse(BitUtils.isListEmpty(1, BitUtils.BASIC_EVENTS, 4));
    }
}
