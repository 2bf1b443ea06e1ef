// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.world.item;

/** Counts the ticks of the song that a jukebox plays, and ends it after the song's length. */
public class JukeboxSongPlayer {
    private JukeboxSong song;
    private long ticksSinceSongStarted;

    public void play(JukeboxSong song) {
        this.song = song;
        ticksSinceSongStarted = 0;
    }

    public void stop() {
        song = null;
    }

    public void tick() {
        if (song != null && ++ticksSinceSongStarted >= song.lengthInTicks()) stop();
    }

    public long getTicksSinceSongStarted() {
        return ticksSinceSongStarted;
    }
}
