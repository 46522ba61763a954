package app.task

import player.Player

/** Posts a video renderer's events as tasks acting on [listener]'s player. */
class VideoEventDispatcher(val listener: Player.ComponentListener)
