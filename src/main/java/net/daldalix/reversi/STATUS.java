/*
 * Lists four run states: thinking, waiting, paused and game over.
 */
package net.daldalix.reversi;

/**
 * 実行状態を管理する
 *
 */
enum STATUS {
    THINKING,
    WAITING,
    PAUSE,
    GAME_END
}
