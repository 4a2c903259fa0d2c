package com.vivo.musicwidgetmix;

import android.app.Activity;
import android.os.Bundle;

import com.vivo.musicwidgetmix.view.steep.cardview.MusicPlayPanelContainer;

/**
 * Hosts the play panel and lets it consume back presses first.
 */
public class MainActivity extends Activity {

    private MusicPlayPanelContainer panelContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        panelContainer = (MusicPlayPanelContainer) findViewById(R.id.panel_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The card shows while the activity is in front, as the lock-screen card does while it is
        // slid in: the lyrics, seek and output layouts come up and the effect runs.
        panelContainer.onMusicCardStateChanged(true);
    }

    @Override
    protected void onPause() {
        panelContainer.onMusicCardStateChanged(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        panelContainer.releaseView();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The panel handles back first; the activity only closes when onBack returns false. This
        // assumes panelContainer was found in onCreate.
        if (!panelContainer.onBack()) {
            super.onBackPressed();
        }
    }
}
