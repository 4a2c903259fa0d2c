package com.zaltatro.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the music vendor's back end, shared by the stand-in music app (KGMusicUnityService)
 * and the stand-in open-API server (OpenApiServer): a small catalogue of songs with mood tags and
 * lyrics, the registered partner apps with their signing secrets, and the listener signed in by
 * signIn (account id and VIP gift state) with favourites, local songs and issued tokens.
 */
public final class KugouBackend {

    public static final int PAGE_SIZE = 30;
    /** Short tokens and the no-login window last this long, in seconds. */
    public static final long TOKEN_SECONDS = 3600;

    private static final String[] SINGERS = {"Aster Lane", "Bo River", "Cela Moon", "Dario Voss", "Emi Park"};
    private static final String[] WORDS = {"Morning", "Harbor", "Glass", "Summer", "Echo", "Paper", "Neon",
            "Quiet", "Orbit", "Velvet", "Ember", "Atlas"};
    /** Mood tags (id, name) the catalogue hands out; the ids are those the vendor uses for moods. */
    private static final int[] TAG_IDS = {1706, 1698, 1697, 1701, 1702, 1868, 1711, 1729, 1870, 1713};
    private static final String[] TAG_NAMES = {"Happy", "Calm", "Sad", "Energetic", "Romantic", "Cheerful",
            "Relaxed", "Lonely", "Upbeat", "Sweet"};

    private static KugouBackend instance;

    private final List<Track> catalogue = new ArrayList<>();
    private final Map<String, String> partnerSecrets = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final LinkedHashSet<String> liked = new LinkedHashSet<>();
    private final List<Track> local = new ArrayList<>();
    private String userId;
    private boolean vipGiftTaken;

    /** One back end per process, like the vendor's servers for every client. */
    public static synchronized KugouBackend get() {
        if (instance == null) {
            instance = new KugouBackend();
        }
        return instance;
    }

    /** Drops all state (partners, tokens, favourites) and builds the catalogue anew. */
    public static synchronized void reset() {
        instance = null;
    }

    private KugouBackend() {
        for (int i = 0; i < 45; i++) {
            Track t = new Track();
            t.hash = sha256("track-" + i).substring(0, 32).toUpperCase();
            t.mixSongId = 3000000L + i * 7L;
            t.name = WORDS[i % WORDS.length] + " " + WORDS[(i * 5 + 3) % WORDS.length] + " " + (i + 1);
            t.singer = SINGERS[i % SINGERS.length];
            t.album = "Album " + (char) ('A' + i % 6);
            t.durationMs = (150 + (i * 17) % 120) * 1000L;
            t.tagId = TAG_IDS[i % TAG_IDS.length];
            t.tagName = TAG_NAMES[i % TAG_NAMES.length];
            t.vip = i % 4 == 3;
            // Every seventh song has no lyric on the server.
            if (i % 7 != 6) {
                t.lyricId = 500000 + i;
                StringBuilder lrc = new StringBuilder("[ti:" + t.name + "]\n[ar:" + t.singer + "]\n");
                for (int line = 0; line < 4; line++) {
                    long ms = line * 15000L + 1500L;
                    lrc.append(String.format("[%02d:%02d.%02d]%s line %d%n", ms / 60000, ms / 1000 % 60,
                            ms % 1000 / 10, t.name, line + 1));
                }
                t.lyric = lrc.toString();
            }
            catalogue.add(t);
        }
        for (int i = 0; i < 12; i++) {
            Track t = catalogue.get(i * 3);
            t.absPath = "/storage/emulated/0/kgmusic/download/" + t.singer + " - " + t.name + ".mp3";
            local.add(t);
        }
        for (int i = 1; i < 40; i += 2) {
            liked.add(catalogue.get(i).hash);
        }
    }

    public static class Track {
        public String hash;
        public long mixSongId;
        public String name;
        public String singer;
        public String album;
        public long durationMs;
        public int tagId;
        public String tagName;
        public boolean vip;
        public int lyricId;
        public String lyric;
        public String absPath;

        /** The display name the vendor's lists use: "singer - name". */
        public String fileName() {
            return singer + " - " + name;
        }
    }

    public synchronized List<Track> catalogue() {
        return Collections.unmodifiableList(catalogue);
    }

    public synchronized List<Track> localSongs() {
        return new ArrayList<>(local);
    }

    public synchronized Track findByHash(String hash) {
        for (Track t : catalogue) {
            if (t.hash.equalsIgnoreCase(hash)) {
                return t;
            }
        }
        return null;
    }

    public synchronized Track findByLyricId(int id) {
        for (Track t : catalogue) {
            if (t.lyric != null && t.lyricId == id) {
                return t;
            }
        }
        return null;
    }

    /** A partner app signs its requests with this secret. */
    public synchronized void registerPartner(String openAppId, String secret) {
        partnerSecrets.put(openAppId, secret);
    }

    public synchronized String secretOf(String openAppId) {
        return partnerSecrets.get(openAppId);
    }

    /** Signs the listener in to their account: its id, and whether its VIP gift is taken. */
    public synchronized void signIn(String userId, boolean vipGiftTaken) {
        this.userId = userId;
        this.vipGiftTaken = vipGiftTaken;
    }

    /** The listener's id as one partner app sees it. */
    public synchronized String openIdFor(String openAppId) {
        return sha256(openAppId + ":" + userId).substring(0, 24);
    }

    public synchronized String issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        return token;
    }

    public synchronized boolean isTokenValid(String token) {
        Long until = token == null ? null : tokens.get(token);
        return until != null && until > System.currentTimeMillis();
    }

    public synchronized boolean isLiked(String hash) {
        return hash != null && liked.contains(hash.toUpperCase());
    }

    /** Adds or removes a song from the favourites; returns the new state. */
    public synchronized boolean toggleLiked(String hash) {
        String key = hash.toUpperCase();
        if (!liked.remove(key)) {
            liked.add(key);
            return true;
        }
        return false;
    }

    /** Favourites, most recently added last. */
    public synchronized List<Track> likedSongs() {
        List<Track> out = new ArrayList<>();
        for (String h : liked) {
            Track t = findByHash(h);
            if (t != null) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * The VIP gift check of the signed-in listener: receive_code 0 while their gift is untaken, 1 once
     * taken; error 20017 (login required) with nobody signed in.
     */
    public synchronized String vipCheckJson() {
        if (userId == null) {
            return "{\"status\":0,\"error_code\":20017}";
        }
        return "{\"status\":1,\"error_code\":0,\"data\":{\"receive_code\":" + (vipGiftTaken ? 1 : 0)
                + ",\"userid\":\"" + userId + "\"}}";
    }

    /** Access key of a lyric candidate: tied to the lyric id so a download can be checked. */
    public static String lyricAccessKey(int lyricId, String hash) {
        return sha256("lyric:" + lyricId + ":" + hash.toUpperCase()).substring(0, 32).toUpperCase();
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
