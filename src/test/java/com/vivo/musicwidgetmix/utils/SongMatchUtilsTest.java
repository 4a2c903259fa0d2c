package com.vivo.musicwidgetmix.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.thirdparty.mix.MusicData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * How the song lists mark the row of the playing song: by its id, for the built-in player's lists
 * (types 0 and 3) also by the "thread|disk" parts of the id, and for type 5 by the file as well.
 */
@RunWith(RobolectricTestRunner.class)
public class SongMatchUtilsTest {

    private static MusicData.Song song(String musicId, String path) {
        MusicData.Song song = new MusicData.Song();
        song.setMusicId(musicId);
        song.setAbspath(path);
        return song;
    }

    /** The song the service last reported, as MusicWidgetManager keeps it. */
    private static void playing(String musicId, String path) {
        // A bare manager holding only the id and path, set as sInstance so SongMatchUtils reads
        // it.
        MusicWidgetManager manager = new MusicWidgetManager();
        ReflectionHelpers.setField(manager, "musicId", musicId);
        ReflectionHelpers.setField(manager, "absPath", path);
        ReflectionHelpers.setStaticField(MusicWidgetManager.class, "sInstance", manager);
    }

    @After
    public void tearDown() {
        // Cleared so a later test does not read this manager.
        ReflectionHelpers.setStaticField(MusicWidgetManager.class, "sInstance", null);
    }

    @Test
    public void rowMatchesByIdOrForTheBuiltInPlayerByThreadAndDiskParts() {
        playing("1002|5002", "");
        assertTrue(SongMatchUtils.isCurrentSong(song("1002|5002", null), 1));
        // the built-in player's lists: the same disk part, or no disk part and the same thread part
        assertTrue(SongMatchUtils.isCurrentSong(song("9|5002", null), 0));
        // With no disk part, the thread part 1002 decides.
        assertTrue(SongMatchUtils.isCurrentSong(song("1002|", null), 3));
        assertFalse(SongMatchUtils.isCurrentSong(song("1002|5003", null), 3));
        // Type 1 compares whole ids only.
        assertFalse(SongMatchUtils.isCurrentSong(song("1002|", null), 1));
        // An empty id does not match.
        assertFalse(SongMatchUtils.isCurrentSong(song("", null), 0));

        // type 5: the same id in another file is another song
        playing("77", "/music/a.mp3");
        assertTrue(SongMatchUtils.isCurrentSong(song("77", "/music/a.mp3"), 5));
        // Type 5 also compares the path, so the same id in another file does not match.
        assertFalse(SongMatchUtils.isCurrentSong(song("77", "/music/b.mp3"), 5));
    }
}
