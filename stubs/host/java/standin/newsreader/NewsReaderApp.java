package standin.newsreader;

import android.app.Application;
import android.os.RemoteException;
import android.os.SystemClock;

import com.vivo.newsreader.article.musicwidget.INewsReader;
import com.vivo.newsreader.article.musicwidget.INewsReaderCallBack;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.PlayerApps;

/**
 * Stand-in for the news reader app: its widget service (INewsReader, bound by action
 * com.vivo.newsreader.MusicWidgetService) reading aloud the article it holds (title, author and
 * duration, given at install). start/stop/pause/resume move
 * the reading state (PLAY, PAUSE, STOP) and the position, which runs on the system clock while
 * reading; each change goes to the registered callbacks as onStateChanged, the article info as
 * onTextChanged JSON (title, author, duration) and the position as onTimeChanged.
 */
public class NewsReaderApp {
    public static final String PACKAGE = "com.vivo.newsreader";
    public static final String ACTION = "com.vivo.newsreader.MusicWidgetService";

    private final List<INewsReaderCallBack> callbacks = new ArrayList<>();
    private final String title;
    private final String author;
    private final long duration;
    private String state = "STOP";
    private long positionAtMark;
    private long markTime;

    private NewsReaderApp(String title, String author, long duration) {
        this.title = title;
        this.author = author;
        this.duration = duration;
    }

    /** Installs the app holding one article to read, its duration in milliseconds. */
    public static NewsReaderApp install(Application app, String title, String author, long duration) {
        NewsReaderApp reader = new NewsReaderApp(title, author, duration);
        PlayerApps.install(app, PACKAGE, "3.2.0", ACTION, PACKAGE + ".MusicWidgetService", reader.binder);
        return reader;
    }

    public synchronized String state() {
        return state;
    }

    private synchronized long position() {
        return "PLAY".equals(state) ? positionAtMark + SystemClock.elapsedRealtime() - markTime : positionAtMark;
    }

    private final INewsReader.Stub binder = new INewsReader.Stub() {
        @Override
        public void registerCallback(INewsReaderCallBack callback) {
            synchronized (NewsReaderApp.this) {
                callbacks.add(callback);
            }
        }

        @Override
        public void queryInfo(INewsReaderCallBack callback) throws RemoteException {
            sendInfo(callback);
        }

        @Override
        public void startReading() {
            synchronized (NewsReaderApp.this) {
                positionAtMark = 0;
            }
            moveTo("PLAY");
        }

        @Override
        public void stopReading() {
            moveTo("STOP");
        }

        @Override
        public void pauseReading() {
            moveTo("PAUSE");
        }

        @Override
        public void resumeReading() {
            moveTo("PLAY");
        }
    };

    private void moveTo(String newState) {
        List<INewsReaderCallBack> targets;
        synchronized (this) {
            targets = new ArrayList<>(callbacks);
            long now = position();
            if ("STOP".equals(newState)) {
                now = 0;
            }
            positionAtMark = now;
            markTime = SystemClock.elapsedRealtime();
            state = newState;
        }
        for (INewsReaderCallBack callback : targets) {
            try {
                sendInfo(callback);
            } catch (RemoteException e) {
                synchronized (this) {
                    callbacks.remove(callback);
                }
            }
        }
    }

    private void sendInfo(INewsReaderCallBack callback) throws RemoteException {
        String json;
        String currentState;
        long position;
        synchronized (this) {
            try {
                json = new JSONObject().put("title", title).put("author", author).put("duration", duration).toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            currentState = state;
            position = position();
        }
        callback.onTextChanged(json);
        callback.onStateChanged(currentState, 0);
        callback.onTimeChanged(position);
    }
}
