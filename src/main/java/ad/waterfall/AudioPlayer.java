/*
 * Plays audio through Android MediaPlayer using three lazily created shared instances. The handler
 * player is built with createPlayers false and prepares URLs on its own HandlerThread; the music
 * and effect players are built with true and hold a primary and a secondary MediaPlayer from the
 * start. Callers load a source with playUrl, playFileOnPrimary, playFileOnSecondary or the
 * raw-resource helpers. prepareAsync then leads to onPrepared, which starts the player, and
 * onCompletion replays whichever loops are flagged unless state shows a pause or stop. The integer
 * state, the two loop flags and the saved URL or raw resource are shared by both MediaPlayers and
 * read by the completion callback.
 */
package ad.waterfall;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.liquid.box.BaseApplication;

import java.io.IOException;
import java.util.Timer;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * Only the handler player gets a HandlerThread and handlers; the music and effect players get
     * their MediaPlayers in the constructor instead.
     */
    private static AudioPlayer handlerPlayer;
    private static AudioPlayer musicPlayer;
    private static AudioPlayer effectPlayer;
    /**
     * Empty array used only as the monitor for the three double-checked getters.
     */
    private static final byte[] lock = new byte[0];

    /**
     * Kept by playUrl so the play thread can prepare it, and so onCompletion can hand the same URL
     * back to playUrl.
     */
    private String fileUrl;
    /**
     * Read by playFileMusic and closed by releasePlayers; both skip it when it is null.
     */
    private AssetFileDescriptor fileDescriptor;
    public MediaPlayer primaryPlayer;
    public MediaPlayer secondaryPlayer;
    private PlaybackListener playbackListener;

    /**
     * Background thread whose looper runs playHandler, so URL preparation and teardown stay off
     * the caller's thread.
     */
    private HandlerThread playThread;
    /**
     * Set only on the createPlayers false path, so on the music and effect players it stays null.
     */
    private Handler playHandler;
    private Handler mainHandler;
    private Timer timer = new Timer();

    /**
     * Replay flags read in onCompletion: looping covers the primary and the saved URL, rawLooping
     * the secondary and the saved raw resource.
     */
    private boolean looping = true;
    private boolean rawLooping = true;
    /**
     * Set to 1 after construction, 3 when onPrepared starts a player, 4 by play, 5 by either
     * pause, 6 by stop and 0 by releasePlayers; onCompletion skips replay while it is 5 or 6.
     */
    public int state = 0;

    /**
     * Saved by playRawLooping so onCompletion can reopen the same raw resource.
     */
    private Context context;
    private int rawResId;

    /**
     * Double-checked lazy init: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads from both constructing it.
     */
    public static AudioPlayer getHandlerPlayer() {
        if (handlerPlayer == null) {
            synchronized (lock) {
                if (handlerPlayer == null) {
                    handlerPlayer = new AudioPlayer(false);
                }
            }
        }
        return handlerPlayer;
    }

    public static AudioPlayer getMusicPlayer() {
        if (musicPlayer == null) {
            synchronized (lock) {
                if (musicPlayer == null) {
                    musicPlayer = new AudioPlayer(true);
                }
            }
        }
        return musicPlayer;
    }

    /**
     * A separate instance from the music player, so each keeps its own MediaPlayers, flags and
     * state.
     */
    public static AudioPlayer getEffectPlayer() {
        if (effectPlayer == null) {
            synchronized (lock) {
                if (effectPlayer == null) {
                    effectPlayer = new AudioPlayer(true);
                }
            }
        }
        return effectPlayer;
    }

    /**
     * With true, both MediaPlayers are created and wired to this object's listeners. With false,
     * none exist yet; the handler thread and handlers are set up, and ensurePlayers builds the
     * players later on the play thread.
     */
    public AudioPlayer(boolean createPlayers) {
        if (createPlayers) {
            try {
                primaryPlayer = new MediaPlayer();
                primaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                primaryPlayer.setOnBufferingUpdateListener(this);
                primaryPlayer.setOnPreparedListener(this);
                primaryPlayer.setOnCompletionListener(this);

                secondaryPlayer = new MediaPlayer();
                secondaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                secondaryPlayer.setOnBufferingUpdateListener(this);
                secondaryPlayer.setOnPreparedListener(this);
                secondaryPlayer.setOnCompletionListener(this);
                state = 1;
            } catch (Exception e) {
                // A failure here is only printed; state still becomes 1 below, and a player that
                // failed to build stays null.
                e.printStackTrace();
            }
        } else {
            try {
                mainHandler = new Handler(Looper.getMainLooper());
                startHandlerThread();
                initHandler();
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here skips the assignment below, so a failed handler setup leaves
                // state at 0.
                return;
            }
        }
        state = 1;
    }

    /**
     * Maps message codes to work on the play thread: 101 prepares the saved URL, 102 stops and
     * drops the players, 103 releases them and 105 reloads the file descriptor. Other codes are
     * ignored. startHandlerThread must run first, because this reads playThread's looper.
     */
    private void initHandler() {
        if (playHandler == null) {
            playHandler = new Handler(playThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 101:
                            playRemoteUrlStep();
                            break;
                        case 102:
                            clearListeners();
                            break;
                        case 103:
                            releasePlayers();
                            break;
                        case 105:
                            restartPlayback();
                            break;
                    }
                }
            };
        }
    }

    /**
     * Rebuilds any player that clearListeners set to null before reloading the descriptor.
     */
    private void restartPlayback() {
        ensurePlayers();
        playFileMusic();
    }

    /**
     * Each player is stopped and released separately. Any exception from stop, release or close is
     * swallowed, so the reference is still set to null afterwards.
     */
    public void releasePlayers() {
        if (primaryPlayer != null) {
            try {
                primaryPlayer.stop();
                primaryPlayer.release();
                this.state = 0;
                // Whichever block reaches the descriptor first closes it and sets it to null, so
                // the second block skips it.
                if (fileDescriptor != null) {
                    fileDescriptor.close();
                    fileDescriptor = null;
                }
            } catch (Exception e) {
            }
        }
        primaryPlayer = null;

        if (secondaryPlayer != null) {
            try {
                secondaryPlayer.stop();
                secondaryPlayer.release();
                this.state = 0;
                if (fileDescriptor != null) {
                    fileDescriptor.close();
                    fileDescriptor = null;
                }
            } catch (Exception e) {
            }
        }
        secondaryPlayer = null;
        // Drops anything queued on the main handler; only the createPlayers false constructor
        // creates that handler.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Detaches the prepare and completion callbacks before stopping, so a prepare already in
     * progress no longer starts playback. The references are then dropped, and the next
     * ensurePlayers builds fresh players.
     */
    private void clearListeners() {
        if (primaryPlayer != null) {
            primaryPlayer.setOnPreparedListener(null);
            primaryPlayer.setOnCompletionListener(null);
            try {
                primaryPlayer.stop();
            } catch (IllegalStateException e) {
            }
        }
        primaryPlayer = null;
        if (secondaryPlayer != null) {
            secondaryPlayer.setOnPreparedListener(null);
            secondaryPlayer.setOnCompletionListener(null);
            try {
                secondaryPlayer.stop();
            } catch (IllegalStateException e) {
            }
        }
        secondaryPlayer = null;
    }

    /**
     * Handles message 101 on the play thread: players are recreated if clearListeners dropped
     * them, then the saved URL is prepared.
     */
    private void playRemoteUrlStep() {
        ensurePlayers();
        prepareUrl(fileUrl);
    }

    private void prepareUrl(String fileUrl) {
        try {
            try {
                // stop has its own try because it may throw IllegalStateException on a fresh or
                // reset player, which must not skip the reset and reload that follow.
                primaryPlayer.stop();
            } catch (IllegalStateException e) {
            }
            primaryPlayer.reset();
            primaryPlayer.setDataSource(fileUrl);
            // ensurePlayers does not set a stream type, so it is set here before each prepare.
            primaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; onPrepared starts playback when preparation finishes.
            primaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the same descriptor into both players and prepares each. The two try blocks are
     * independent, so a failure on the primary still lets the secondary load. A null descriptor
     * returns before either player is touched.
     */
    private void playFileMusic() {
        try {
            Logger.debug("mediaPlayer MusicPlayer", "playFileMusic:" + (fileDescriptor == null));
            if (fileDescriptor == null) {
                return;
            }
            primaryPlayer.stop();
            primaryPlayer.reset();
            primaryPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                    fileDescriptor.getLength());
            primaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Logger.debug("mediaPlayer MusicPlayer", "playFileMusic:" + (fileDescriptor == null));

            if (fileDescriptor == null) {
                return;
            }
            secondaryPlayer.stop();
            secondaryPlayer.reset();
            secondaryPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                    fileDescriptor.getLength());
            secondaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates only the players that are null and wires them to this object's listeners, leaving
     * existing ones untouched.
     */
    private void ensurePlayers() {
        if (primaryPlayer == null) {
            primaryPlayer = new MediaPlayer();
            primaryPlayer.setOnBufferingUpdateListener(this);
            primaryPlayer.setOnPreparedListener(this);
            primaryPlayer.setOnCompletionListener(this);
        }
        if (secondaryPlayer == null) {
            secondaryPlayer = new MediaPlayer();
            secondaryPlayer.setOnBufferingUpdateListener(this);
            secondaryPlayer.setOnPreparedListener(this);
            secondaryPlayer.setOnCompletionListener(this);
        }
    }

    /**
     * Starts the background thread once; its looper must exist before initHandler builds
     * playHandler on it.
     */
    private void startHandlerThread() {
        if (playThread == null) {
            playThread = new HandlerThread("playHandlerThread");
            playThread.start();
        }
    }

    /**
     * start player
     */
    public void play() {
        // Sets state to 4 even when there is no primary player, then starts the primary only and
        // leaves the secondary as it is; errors from start are swallowed.
        try {
            Logger.debug("mediaPlayer MusicPlayer", "play");
            state = 4;
            if (primaryPlayer == null) {
                return;
            }
            primaryPlayer.start();
        } catch (Exception e) {
        }
    }

    /**
     * play url
     */
    public void playUrl(String url) {
        try {
            Logger.debug("mediaPlayer MusicPlayer", "playUrl");
            // Set before the checks below, so looping becomes true even when the call then returns
            // early.
            this.looping = true;
            if (TextUtils.isEmpty(url) || !NetworkUtils2.isNetworkAvailable(BaseApplication.getContext())) {
                return;
            }
            fileUrl = url;
            // Queues message 101 with no delay so preparation runs on the play thread. Only the
            // handler player has playHandler; on the others this throws and the catch prints the
            // error.
            playHandler.sendEmptyMessageDelayed(101, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * play file
     */
    public void playFileOnPrimary(AssetFileDescriptor afd, boolean isLooper) {
        try {
            Logger.debug("mediaPlayer MusicPlayer", "playUrl file isLooper " + isLooper);
            if (afd == null) {
                return;
            }
            // looping covers the primary player only; the secondary's raw loop keeps rawLooping.
            this.looping = isLooper;
            // Unlike prepareUrl there is no stop before reset, because reset is accepted in any
            // player state. The primary must already exist, which holds for instances built with
            // createPlayers true.
            primaryPlayer.reset();
            primaryPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            primaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * play file
     */
    public void playFileOnSecondary(AssetFileDescriptor afd, boolean isLooper) {
        // Same flow as playFileOnPrimary, but it loads the secondary player and sets rawLooping.
        try {
            Logger.debug("mediaPlayer MusicPlayer", "playUrl file isLooper " + isLooper);
            if (afd == null) {
                return;
            }
            this.rawLooping = isLooper;
            secondaryPlayer.reset();
            secondaryPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            secondaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pause player
     */
    public void pausePrimary() {
        Logger.debug("mediaPlayer MusicPlayer", this.primaryPlayer + " playUrl pause");
        try {
            if (primaryPlayer == null) {
                return;
            }
            // Only the primary is paused, but state 5 stops onCompletion from replaying either
            // loop.
            state = 5;
            primaryPlayer.pause();
        } catch (Exception e) {
        }
    }

    public void pauseSecondary() {
        Logger.debug("mediaPlayer MusicPlayer", "playUrl pause");
        try {
            if (secondaryPlayer == null) {
                return;
            }
            // Shares the single state field, so pausing the secondary also stops the primary's URL
            // from replaying on completion.
            state = 5;
            secondaryPlayer.pause();
        } catch (Exception e) {
        }
    }

    /**
     * stop player
     */
    public void stop() {
        try {
            Logger.debug("mediaPlayer MusicPlayer", "playUrl stop");
            // Set before the message is queued, so a completion arriving in between already sees 6
            // and does not replay; the stop itself runs on the play thread under code 102.
            state = 6;
            playHandler.sendEmptyMessage(102);
        } catch (Exception e) {
        }
    }

    /**
     * release player
     */
    public void release() {
        Logger.debug("mediaPlayer MusicPlayer", "playUrl release");
        try {
            // Queues code 103 so releasePlayers runs on the play thread; on instances without
            // playHandler nothing is sent.
            if (playHandler != null) {
                playHandler.sendEmptyMessage(103);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        Log.d("mediaPlayer MusicPlayer", percent + " buffer");
    }

    /**
     * Runs for either player without checking which one finished. The listener is told first.
     * Then, unless state is 5 or 6, the URL is replayed if looping is set and the raw resource is
     * reopened if rawLooping is set. Example: the secondary ends with rawLooping true, looping
     * true and state 3, so both playUrl and playRawLooping run.
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {
        Log.d("mediaPlayer MusicPlayer", "onCompletion:" + this.state + "isLooper=" + this.looping);
        if (null != this.playbackListener) {
            this.playbackListener.onFinished();
        }
        try {
            if (!(this.state == 5 || this.state == 6)) {
                if (this.primaryPlayer != null && this.looping) {
                    playUrl(fileUrl);
                }
                if (this.secondaryPlayer != null && this.rawLooping) {
                    playRawLooping(this.context, this.rawResId);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts any player as soon as its preparation finishes, so loading a source is enough to play
     * it; state becomes 3 only when start is called here.
     */
    @Override
    public void onPrepared(MediaPlayer arg0) {
        Log.d("mediaPlayer MusicPlayer", "onPrepared " + arg0.isPlaying());
        try {
            if (!arg0.isPlaying()) {
                arg0.start();
                this.state = 3;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays the raw resource once on the primary and closes the descriptor right after handing it
     * to the player. A failure to open it is printed; an IOException from close is ignored.
     */
    public void playRawOnce(Context ctx, int resId) {
        try {
            final AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(resId);
            try {
                playFileOnPrimary(afd, false);
                afd.close();
            } catch (IOException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the context and resource id before opening, so onCompletion can reload the same
     * sound; it plays on the secondary with looping on.
     */
    public void playRawLooping(Context ctx, int resId) {
        this.context = ctx;
        this.rawResId = resId;
        try {
            final AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(resId);
            try {
                playFileOnSecondary(afd, true);
                afd.close();
            } catch (IOException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCompletion before any replay, whichever player finished.
     */
    public interface PlaybackListener {
        void onFinished();
    }
}
