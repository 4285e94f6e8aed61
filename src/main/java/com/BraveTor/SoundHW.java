/*
 * Caches SoundPool ids for sound resource ids in two parallel static arrays, loading each resource
 * the first time it is asked for. The constructor must run before Play or CheckPool, since it
 * creates the pool and the arrays; maxStream sets both the pool's stream count and the cache size.
 */
package com.BraveTor;

import android.media.AudioManager;
import android.media.SoundPool;

public class SoundHW {

	private static SoundPool _soundPool = null;

	static int[] _m_aIdSound = null;
	static int[] _m_aIdPool = null;
	static int _m_maxSound = 0;
	static int _m_cntSound = 0;

	public SoundHW(int maxStream) {
		_soundPool = new SoundPool(maxStream, AudioManager.STREAM_MUSIC, 0);
		_m_maxSound = maxStream;
		_m_aIdSound = new int[_m_maxSound];
		_m_aIdPool = new int[_m_maxSound];
		_m_cntSound = 0;
	}

	public static void Play(int idSound) {
		int idPool = CheckPool(idSound);
		// Full volume on both sides, no loop, normal rate.
		if (idPool != -1 && CGV.sysData.isSoundOn) {
			_soundPool.play(idPool, 1, 1, 0, 0, 1);
		}
	}

	/**
	 * The call that loads a new id returns -1, so the first Play of a sound plays nothing. Once
	 * the cache is full, or for a negative id, an unknown sound always gets -1.
	 */
	public static int CheckPool(int idSound) {
		int index = 0;
		boolean isFind = false;
		int nCheckCount = _m_cntSound;
		for (index = 0; index < nCheckCount; index++) {
			if (_m_aIdSound[index] == idSound) {
				isFind = true;
				break;
			}
		}
		int rtnValue = -1;
		if (isFind) {
			rtnValue = _m_aIdPool[index];
		} else if (idSound >= 0 && _m_cntSound < _m_maxSound) {

			int idPool = _soundPool.load(CGV._con, idSound, 1);

			_m_aIdSound[_m_cntSound] = idSound;
			_m_aIdPool[_m_cntSound] = idPool;

			_m_cntSound++;

			CGV.SetSound(100, idSound);
		}

		return rtnValue;
	}
}
