package standin;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The player inside the stand-in music apps (stand-in for each app's own playback engine): a play
 * queue, the current index, playing/paused/stopped, a position that runs on the system clock while
 * playing, and list-loop, single-loop or shuffle order for next/previous.
 */
public class SmallPlayer<T> {
    public enum State { STOPPED, PLAYING, PAUSED }

    public enum Mode { LIST_LOOP, SINGLE_LOOP, SHUFFLE }

    public interface Durations<T> {
        long durationOf(T item);
    }

    private final List<T> queue = new ArrayList<>();
    private final Durations<T> durations;
    private final Random random = new Random(7);
    private int index = -1;
    private State state = State.STOPPED;
    private Mode mode = Mode.LIST_LOOP;
    private long positionAtMark;
    private long markTime;

    public SmallPlayer(Durations<T> durations) {
        this.durations = durations;
    }

    public synchronized void setQueue(List<T> items, int startIndex) {
        queue.clear();
        queue.addAll(items);
        index = queue.isEmpty() ? -1 : Math.max(0, Math.min(startIndex, queue.size() - 1));
        positionAtMark = 0;
        markTime = SystemClock.elapsedRealtime();
    }

    public synchronized List<T> queue() {
        return new ArrayList<>(queue);
    }

    public synchronized T current() {
        return index < 0 ? null : queue.get(index);
    }

    /** Where the current item stands in the queue; -1 with an empty queue. */
    public synchronized int index() {
        return index;
    }

    public synchronized State state() {
        return state;
    }

    public synchronized Mode mode() {
        return mode;
    }

    public synchronized void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Starts the current item from where it stands; false when the queue is empty. */
    public synchronized boolean play() {
        if (index < 0) {
            return false;
        }
        if (state != State.PLAYING) {
            positionAtMark = position();
            markTime = SystemClock.elapsedRealtime();
            state = State.PLAYING;
        }
        return true;
    }

    public synchronized void pause() {
        if (state == State.PLAYING) {
            positionAtMark = position();
            state = State.PAUSED;
        }
    }

    public synchronized boolean skipTo(int newIndex) {
        if (newIndex < 0 || newIndex >= queue.size()) {
            return false;
        }
        index = newIndex;
        positionAtMark = 0;
        markTime = SystemClock.elapsedRealtime();
        return true;
    }

    public synchronized boolean next() {
        return !queue.isEmpty() && skipTo(step(1));
    }

    public synchronized boolean previous() {
        return !queue.isEmpty() && skipTo(step(-1));
    }

    private int step(int direction) {
        switch (mode) {
            case SINGLE_LOOP:
                return index;
            case SHUFFLE:
                return queue.size() == 1 ? 0 : (index + 1 + random.nextInt(queue.size() - 1)) % queue.size();
            default:
                return (index + direction + queue.size()) % queue.size();
        }
    }

    public synchronized long position() {
        long pos = positionAtMark;
        if (state == State.PLAYING) {
            pos += SystemClock.elapsedRealtime() - markTime;
        }
        return Math.min(pos, duration());
    }

    public synchronized long duration() {
        T item = current();
        return item == null ? 0 : durations.durationOf(item);
    }

    public synchronized void seekTo(long position) {
        positionAtMark = Math.max(0, Math.min(position, duration()));
        markTime = SystemClock.elapsedRealtime();
    }
}
