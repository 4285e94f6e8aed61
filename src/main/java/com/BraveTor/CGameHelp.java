/*
 * Shows a help counter button with a refill bar. In mode 0 the count climbs to a maximum on a
 * timer; in mode 1 it is a fixed stock with the bar hidden. Each frame OnPaint runs Timer (fills
 * the bar and adds a help when a period ends) and then UpdateFlag (starts the next period when
 * m_flagNext has changed). SetStart must be called after SetMaxHelp, because the timer only runs
 * while m_flagMain is 100. Input reaches the button only once m_flagMain is above 0.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class CGameHelp extends CUiBase {
	CUiButton btnHelp = new CUiButton(R.drawable.btn_help0, R.drawable.btn_help1, R.drawable.btn_help2, false, false);
	CUiBar barHelp = new CUiBar(R.drawable.bar_help_frame, R.drawable.bar_help_bar, 2, 0);
	Bitmap bmpBarGray = ImageHW.GetBmp(R.drawable.bar_help_bar2);
	CTimeHW ctimeHelp = new CTimeHW(0, 100);
	CUiEffect effHelpBar = new CUiEffect();
	CUiTextFrame txtHelpSquare=new CUiTextFrame(20,Color.WHITE,Color.BLACK,2,1);
	int m_maxHelp=0;
	int m_nowHelp=0;
	int m_flagMain=0;
	int m_flagNext=0;
	boolean isShowHelp=false;
	int _m_timeNextAdd=10000;
	/**
	 * Timer and UpdateFlag do nothing unless this is 0.
	 */
	int m_mode=0;//0: refilled over time, 1: fixed count

	public CGameHelp(){
		Add(effHelpBar,2,-8);
		Add(barHelp,0,-8);
		Add(btnHelp,0,0);
		
		btnHelp.Add(txtHelpSquare,63,47);
		SetMaxHelp(0);
		
	}

	public void SetMaxHelp(int _maxHelp){
		m_mode=0;
		m_maxHelp=_maxHelp;
		m_nowHelp=0;
		btnHelp.SetFlag(2);
		barHelp.SetLen(0);
														 m_flagMain=0;
		m_flagNext=0;																 isShowHelp=false;

		txtHelpSquare.SetText("0");
		
		// Makes the base period 300000 / (1 + 1 + 2 + … + max), capped at 10000; for max 3 that is
		// 300000/7 = 42857, so 10000 is used, and for max 8 it is 300000/37 = 8108.
		int _time=300000;
		int _wk=1;
		
		for(int _i=0;_i<_maxHelp;_i++) _wk+=_i+1;
		_m_timeNextAdd=_time/_wk;
		if(_m_timeNextAdd>10000) _m_timeNextAdd=10000;
		btnHelp.SetFlag(0);
		
	}
	
	public void SetLimitHelp(int n0){
		m_mode=1;
		m_maxHelp=n0;
		if(m_maxHelp<0) m_maxHelp=0;
		m_nowHelp=m_maxHelp;
		btnHelp.SetFlag(m_nowHelp>0?0:2);
		barHelp.m_isShow=false;
																				 isShowHelp=false;
		// Setting both flags to 100 means UpdateFlag sees no change and starts no timer.
		m_flagMain=100;
		m_flagNext=100;
		txtHelpSquare.SetInt(m_nowHelp);
		
	}
	public void SetStart(){
		m_flagNext=100;
	}

	public void UpdateFlag(){
		if(m_mode!=0) return;
		if((m_flagMain==m_flagNext)==false){
			m_flagMain=m_flagNext;
			switch(m_flagMain){
			default:
				break;
			case 100:
				// The period for the next help is (count+1) × base, capped at 30000; with a base
				// of 10000 that gives 10000, 20000 and then 30000 from the third help on.
				ctimeHelp.Set(0,(m_nowHelp+1)*_m_timeNextAdd<30000?(m_nowHelp+1)*_m_timeNextAdd:30000);
				txtHelpSquare.SetText(String.valueOf(m_nowHelp));
								break;
			}
		}
	}
	public void Timer(){
		if(m_mode!=0) return;
		if(m_flagMain!=100) return;
		if(m_nowHelp>=m_maxHelp) return;
		int _time=ctimeHelp.Get();
		
		// When the timer reports exactly its set duration, one help is added, the bar is reset and
		// flashed, and a longer period is started.
		if(_time==ctimeHelp.GetSetTime()){
			m_nowHelp++;
			barHelp.SetLen(0);
			effHelpBar.SetMove2(0, 0, 1000, barHelp.m_picBar.m_bmpArea, 0, 0, 0, 0, 255, 0, 0, 0,1.000f,1.000f,1.000f,1.000f);
			txtHelpSquare.SetText(String.valueOf(m_nowHelp));
			ctimeHelp.Set(0,(m_nowHelp+1)*_m_timeNextAdd<30000?(m_nowHelp+1)*_m_timeNextAdd:30000);
			
		}else{
			// Fills the bar in thousandths of the period, so 5000 ms into a 20000 ms period sets
			// it to 250.
			barHelp.SetLen(_time*1000/ctimeHelp.GetSetTime());	
		}
		
	}

	@Override
	public void OnPaint(Point _wk){
		if(btnHelp.m_flag==1){
			isShowHelp=true;
		}else{
			isShowHelp=false;
		}
		Timer();
		UpdateFlag();
		if(isShowHelp==false){
			// Shifts the count by one pixel while the button is pressed, so it moves with the
			// button face.
			btnHelp.SetChildPos(txtHelpSquare,63,47);
		}else{
			btnHelp.SetChildPos(txtHelpSquare,64,48);
		}
		super.OnPaint(_wk);
	}// end OnPaint()
	@Override
	public void OnMessage(Point mp,int flag,int modKey,int id){
		
		if(m_flagMain>0){
			super.OnMessage(mp,flag,modKey,id);
			// isShowHelp is set only when a press lands on the button during a running session; a
			// flag of -1 clears it.
			if(m_flagMain==100&&CGV.IsMouseDown(btnHelp)){
				isShowHelp=true;
			}else if(flag==-1){
				isShowHelp=false;
			}
		}
		
		
	}

}
