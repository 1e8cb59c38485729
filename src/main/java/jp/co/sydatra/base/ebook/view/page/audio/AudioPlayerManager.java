/*
 * Keeps players in a map keyed by their id, in insertion order. Players whose id is null are
 * ignored by add and remove, and adding a second player with the same id replaces the first.
 */
package jp.co.sydatra.base.ebook.view.page.audio;

import java.util.LinkedHashMap;

/**
 * 再生を担うプレイヤーを管理するクラス
 */
public class AudioPlayerManager {

    private final LinkedHashMap<String, AudioPlayer> mPlayers = new LinkedHashMap<>();

    public void addPlayer(AudioPlayer player) {
        if (player.getId() != null) mPlayers.put(player.getId(), player);
    }

    public void removePlayer(AudioPlayer player) {
        if (player.getId() != null) mPlayers.remove(player.getId());
    }

    public boolean hasPlayerForId(String id) {
        return mPlayers.containsKey(id);
    }

    public AudioPlayer findPlayerForId(String id) {
        return mPlayers.get(id);
    }
}
