package standin.session;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MediaBrowserService of a media-session music app (the audiobook app's
 * android.media.browse.MediaBrowserService and the partner apps' com.vivo.musicwidgetmix.support.service):
 * hands out the token of the app's session ({@link SessionMusicApp}) and serves the app's lists
 * under the vivomusicmix ids (current, favourite, local), a page at a time; the last item of a page
 * carries vivomusicmix_key_has_more and the next page number.
 */
public class BrowserMusicService extends MediaBrowserServiceCompat {
    static final int PAGE_SIZE = 2;

    private SessionMusicApp app;

    /**
     * Starts the app's browser service the way the system would, lists it under its action in the
     * package manager (exported) and lets bindService on its component reach it.
     */
    public static BrowserMusicService install(Application context, SessionMusicApp app, String serviceClass,
                                              String action) {
        BrowserMusicService service = Robolectric.buildService(BrowserMusicService.class).create().get();
        service.app = app;
        service.setSessionToken(MediaSessionCompat.Token.fromToken(app.token()));
        ComponentName component = new ComponentName(app.packageName(), serviceClass);
        ServiceInfo info = shadowOf(context.getPackageManager()).addServiceIfNotPresent(component);
        info.exported = true;
        shadowOf(context.getPackageManager()).addIntentFilterForService(component, new IntentFilter(action));
        shadowOf(context).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return service;
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot("vivomusicmix_root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        onLoadChildren(parentId, result, new Bundle());
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result,
                               Bundle options) {
        int listType;
        switch (parentId) {
            case "vivomusicmix_current_list":
                listType = 1;
                break;
            case "vivomusicmix_favorite_list":
                listType = 2;
                break;
            case "vivomusicmix_local_list":
                listType = 3;
                break;
            default:
                result.sendResult(new ArrayList<>());
                return;
        }
        int page = options == null ? 0 : options.getInt("vivomusicmix_key_media_page");
        List<SessionMusicApp.Track> tracks = app.list(listType);
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        int end = Math.min(tracks.size(), (page + 1) * PAGE_SIZE);
        for (int i = page * PAGE_SIZE; i < end; i++) {
            SessionMusicApp.Track track = tracks.get(i);
            Bundle extras = new Bundle();
            if (i == end - 1) {
                extras.putBoolean("vivomusicmix_key_has_more", tracks.size() > end);
                extras.putInt("vivomusicmix_key_media_page", page + 1);
            }
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId(track.id).setTitle(track.title).setSubtitle(track.artist).setExtras(extras).build();
            items.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        result.sendResult(items);
    }
}
