/*
 * Shows a page of 30 stage buttons and starts the stage the player taps. The page is chosen by
 * levelSelect/30*30, so a levelSelect of 47 shows stages 31 to 60. SetEnable colours each button
 * from the saved progress value an2[gameSelect*10+modeSelect]: stages below it are cleared, the
 * stage equal to it is next, and stages above it are locked. Tapping a button or the first-play
 * shortcut in OnPaint sets levelSelect, asks for a restart and moves to UI state 10000. Back moves
 * to state 100.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameList extends CUiBase {
	static int maxlist=5*6;

	CGameTitle m_cTitle=new CGameTitle();
	
	CUiButton[] m_aBtnList=new CUiButton[maxlist];
	CUiNumber[] m_aNumList=new CUiNumber[maxlist];
	Bitmap[] m_aBmpBtn=new Bitmap[6];
	//背景
	CUiPic m_picBack=new CUiPic(R.drawable.back000);

	public CGameList(){

		m_picBack.fScaledX=4f;
		m_picBack.fScaledY=4f;
		Add(m_picBack,0,-CGV.hCM);
		
		
		CGV.SetFalgGameData(200, this, true);
		
		m_aBmpBtn[0]=ImageHW.GetBmp(R.drawable.btn_select0_0);
		m_aBmpBtn[1]=ImageHW.GetBmp(R.drawable.btn_select0_1);
		
		m_aBmpBtn[2]=ImageHW.GetBmp(R.drawable.btn_select1_0);
		m_aBmpBtn[3]=ImageHW.GetBmp(R.drawable.btn_select1_1);

		m_aBmpBtn[4]=ImageHW.GetBmp(R.drawable.btn_select2);
		m_aBmpBtn[5]=ImageHW.GetBmp(R.drawable.btn_select2);
		
		Add(m_cTitle,89,6*4+1);
		for(int _i=0;_i<maxlist;_i++){
			//create button
			m_aBtnList[_i]=new CUiButton(R.drawable.btn_select1_0, R.drawable.btn_select1_0, R.drawable.btn_select1_0, false,true);
			m_aBtnList[_i].m_yDownFlashChild0=2;
			// Lays the buttons out in 5 columns 90 px apart, starting at x = 15 and y = 120;
			// button 7 sits at column 2, row 1, which is (195, 210).
			Add(m_aBtnList[_i],_i%5*90+15,_i/5*90+6*4*5);
			//create number
			m_aNumList[_i]=new CUiNumber(R.drawable.num_sa0, R.drawable.num_sa1, R.drawable.num_sa2, R.drawable.num_sa3, R.drawable.num_sa4, R.drawable.num_sa5, R.drawable.num_sa6, R.drawable.num_sa7, R.drawable.num_sa8, R.drawable.num_sa9, 3, 3, 18,true);
			// This number is replaced by the real stage number in SetEnable.
			m_aNumList[_i].SetNumber(_i*30);//テスト表示
			m_aNumList[_i].m_isActive=false;
			m_aBtnList[_i].Add(m_aNumList[_i],12,28);
		}

	}
	@Override
	public void OnMessage(Point _pMouse,int _flag,int _modKey,int _hitCode){
		super.OnMessage(_pMouse,_flag,_modKey, _hitCode);
		for(int _i=0;_i<maxlist;_i++){
			if(CGV.IsMouseDown(m_aBtnList[_i])){
				//フラグ遷移設定
				CGV.levelSelect=CGV.levelSelect/maxlist*maxlist+_i;
				CGV.flagGameReStart=true;
				CGV.SetFlagUiNext(10000);
				break;
			}
		}
	}
	//戻る
	@Override
	public void OnBack(){
		super.OnBack();
		//フラグ遷移設定
		CGV.SetFlagUiNext(100);
	}
	@Override
	public void SetEnable(boolean _isEnable){
		if(_isEnable){
			// The title range is 1-based, so page base 30 shows "031-060".
			m_cTitle.SetData(CGV.gameSelect,-CGV.modeSelect-1,String.format("%03d-%03d",CGV.levelSelect/maxlist*maxlist+1,CGV.levelSelect/maxlist*maxlist+maxlist));
			for(int _i=0;_i<maxlist;_i++){
				m_aNumList[_i].SetNumber(CGV.levelSelect/maxlist*maxlist+_i+1);
				if(CGV.levelSelect/maxlist*maxlist+_i>CGV.sysData.an2[CGV.gameSelect*10+CGV.modeSelect]){
					//クリアしていない
					m_aBtnList[_i].m_aBmp[0]=m_aBmpBtn[4];
					m_aBtnList[_i].m_aBmp[1]=m_aBmpBtn[5];
					m_aBtnList[_i].m_aBmp[2]=m_aBmpBtn[5];
					// Locked stages cannot be tapped and show no number.
					m_aBtnList[_i].m_isActive=false;
					m_aNumList[_i].m_isShow=false;
				}
				else if(CGV.levelSelect/maxlist*maxlist+_i<CGV.sysData.an2[CGV.gameSelect*10+CGV.modeSelect]){
					//クリア済
					m_aBtnList[_i].m_aBmp[0]=m_aBmpBtn[2];
					m_aBtnList[_i].m_aBmp[1]=m_aBmpBtn[3];
					m_aBtnList[_i].m_aBmp[2]=m_aBmpBtn[3];
					m_aBtnList[_i].m_isActive=true;
					m_aNumList[_i].m_isShow=true;
				
				}else{
					//次に挑戦できる面
					m_aBtnList[_i].m_aBmp[0]=m_aBmpBtn[0];
					m_aBtnList[_i].m_aBmp[1]=m_aBmpBtn[1];
					m_aBtnList[_i].m_aBmp[2]=m_aBmpBtn[1];
					m_aBtnList[_i].m_isActive=true;
					// The next stage to play is tappable but shows no number, unlike cleared
					// stages.
					m_aNumList[_i].m_isShow=false;
				}
			}
		}
		super.SetEnable(_isEnable);
	}

	@Override
	public void OnPaint(Point _wk){
		super.OnPaint(_wk);

		// Until the first play is finished, opening the list in modes 0 to 3 skips the grid and
		// goes straight to the next stage, as long as progress is below 900.
		if(CGV.m_isFirstPlayOver==false&&m_isActive){
			//初回はそのまま次の面を開始する
			if(CGV.modeSelect<4){
				if(CGV.sysData.an2[CGV.gameSelect*10+CGV.modeSelect]<900){
					CGV.levelSelect=CGV.sysData.an2[CGV.gameSelect*10+CGV.modeSelect];
					CGV.flagGameReStart=true;
					CGV.SetFlagUiNext(10000);
				}
			}
		}
	}// end OnPaint()


}
