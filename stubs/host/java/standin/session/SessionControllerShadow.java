package standin.session;

import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;

/**
 * Stand-in for the system's MediaController plumbing under Robolectric: a controller of a
 * stand-in app's session asks the session itself for its PlaybackState and MediaMetadata, as a
 * platform MediaController asks its session binder (Robolectric's own shadow answers only what a
 * test set on that one controller object). Controllers of any other session keep Robolectric's
 * behaviour. Use with @Config(shadows = SessionControllerShadow.class).
 */
@Implements(MediaController.class)
public class SessionControllerShadow extends ShadowMediaController {
    @RealObject
    private MediaController realController;

    private ISessionController standInSession() {
        ISessionController binder = realController.getSessionToken().getBinder();
        return binder instanceof SessionMusicApp.SessionBinder ? binder : null;
    }

    @Implementation
    @Override
    protected PlaybackState getPlaybackState() {
        ISessionController session = standInSession();
        if (session == null) {
            return super.getPlaybackState();
        }
        try {
            return session.getPlaybackState();
        } catch (RemoteException e) {
            return null;
        }
    }

    @Implementation
    @Override
    protected MediaMetadata getMetadata() {
        ISessionController session = standInSession();
        if (session == null) {
            return super.getMetadata();
        }
        try {
            return session.getMetadata();
        } catch (RemoteException e) {
            return null;
        }
    }
}
