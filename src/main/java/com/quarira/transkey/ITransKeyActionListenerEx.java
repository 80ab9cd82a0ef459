package com.quarira.transkey;

/**
 * Receives each input event: 0 a key was added, 1 one was deleted, 2 all were cleared.
 */
public interface ITransKeyActionListenerEx {
	void input(int type);
}
