/*
 * Measures the time elapsed since a start mark read from CGV._timeNow, or from CGV._timeSys when
 * m_isNoPause is set. Get shapes that span according to the mode.
 */
package com.BraveTor;

public class CTimeHW {
	long m_timeStart;
	int m_timeCount;
	//0: clamp at count, 1: loop back to 0, 2: return count and restart
	int m_mode = 0;
	boolean m_isNoPause = false;
	
	public CTimeHW(){
		Set(0, Integer.MAX_VALUE);
	}
	public CTimeHW(int mode, int time){
		Set(mode, time);
	}
	
	public void Set(int mode, int time){
		m_mode = mode;
		m_timeStart = m_isNoPause ? CGV._timeSys : CGV._timeNow;
		m_timeCount = time;
	}
	public void Set(){
		Set(m_mode, m_timeCount);
	}
	
	
	public int Get(){
		long timeRet;
		long timeNow = m_isNoPause ? CGV._timeSys : CGV._timeNow; 
		// A start of 0 counts as unset, so the first Get starts the timer.
		if(m_timeStart == 0) m_timeStart = timeNow;
		timeRet = timeNow - m_timeStart;
		
		switch(m_mode){
		case 1:
			if(timeRet >= m_timeCount) {
				timeRet = 0;
				m_timeStart = timeNow;
			}
			break;
		case 2:
			if(timeRet >= m_timeCount) {
				timeRet = m_timeCount;
				m_timeStart = timeNow;
			}
			break;
		default:
			// With a count of 500 and 700 elapsed, this returns 500. The default constructor's
			// Integer.MAX_VALUE makes the timer a plain stopwatch.
			if(m_timeCount > 0 && timeRet > m_timeCount) {
				timeRet = m_timeCount;
			}
			break;
		}
		return (int)timeRet;
	}
	
	public int GetSetTime(){
		return m_timeCount >= 1 ? m_timeCount : -1;
	}
	
	public void SetRunTime(int timeRun){
		m_timeStart = (m_isNoPause ? CGV._timeSys : CGV._timeNow) - timeRun;
	}
	
}
