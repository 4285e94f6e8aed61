/*
 * Shows the level-select screen as a 5-column grid of 30 buttons. Each button stands for one block
 * of CGameList.maxlist levels. SetEnable reads the saved progress for the current game and mode
 * from CGV.sysData.an2 and marks each block as passed, current, locked or absent by swapping its
 * button images and flags. Pressing a button, returning from OnBack, or the first-play shortcut in
 * OnPaint only sets CGV fields and asks CGV for the next screen id (200 or 5).
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

//-------------------------------------------------------------------------------------------------
// 选择界面
//-------------------------------------------------------------------------------------------------
public class CGameArea extends CUiBase {
	/**
	 * The constructor and every loop size their arrays and iterations from this count.
	 */
	static int			 maxArea=30;
	CGameTitle			 m_cTitle;
	CUiButton []		 m_aBtnArea;
	CUiNumber []		 m_aNumArea;
	Bitmap []			 m_aBmpBtn;// 选择图片，未通过、已通过、没有关卡
	CUiPic				m_picBack;
	
	public CGameArea() {
		m_cTitle=new CGameTitle();
		m_aBtnArea=new CUiButton[maxArea];
		m_aNumArea=new CUiNumber[maxArea];
		// Image pairs copied into each button's m_aBmp: 0-1 for the current block, 2-3 for passed
		// blocks, 4-5 for locked blocks.
		m_aBmpBtn=new Bitmap[6];
		m_picBack=new CUiPic(R.drawable.back000);
		
		m_picBack.fScaledX=4.f;m_picBack.fScaledY=4.f;
		Add(m_picBack,0,-CGV.hCM);
		
		CGV.SetFalgGameData(100,this,true);
	
		m_aBmpBtn[0]=ImageHW.GetBmp(R.drawable.btn_select0_0);
		m_aBmpBtn[1]=ImageHW.GetBmp(R.drawable.btn_select0_1);
		m_aBmpBtn[2]=ImageHW.GetBmp(R.drawable.btn_select1_0);
		m_aBmpBtn[3]=ImageHW.GetBmp(R.drawable.btn_select1_1);
		m_aBmpBtn[4]=ImageHW.GetBmp(R.drawable.btn_select2);
		m_aBmpBtn[5]=ImageHW.GetBmp(R.drawable.btn_select2);

		Add(m_cTitle,89,40);
		for(int i=0;i<maxArea;++i)
		{
			m_aBtnArea[i]=new CUiButton(R.drawable.btn_select1_0,R.drawable.btn_select1_0,R.drawable.btn_select1_0,false,true);
			m_aBtnArea[i].m_yDownFlashChild0=2;
			// Five per row, 90 px apart; e.g. i=7 sits at column 2, row 1, so x=15+180=195 and
			// y=120+90=210.
			Add(m_aBtnArea[i],15+(i%5)*90,120+(i/5)*90);
			m_aNumArea[i]=new CUiNumber(R.drawable.num_sa0,R.drawable.num_sa1,R.drawable.num_sa2,R.drawable.num_sa3,R.drawable.num_sa4,
					R.drawable.num_sa5,R.drawable.num_sa6,R.drawable.num_sa7,R.drawable.num_sa8,R.drawable.num_sa9,
					3,3,18,true);
			// SetEnable(true) overwrites this label with i*30+1.
			m_aNumArea[i].SetNumber(i*30+0);
			m_aNumArea[i].m_isActive=false;
			m_aBtnArea[i].Add(m_aNumArea[i],12,28);
		}
	}
	@Override
	public void OnMessage(Point cd,int code,int value0,int value1) {
		super.OnMessage(cd,code,value0,value1);
		for(int i=0;i<maxArea;++i)
		{
			if(CGV.IsMouseDown(m_aBtnArea[i]))
			{
				CGV.flagGameReStart=true;
				CGV.SetFlagUiNext(200);
				// The level index is the first level of the pressed block.
				CGV.levelSelect=CGameList.maxlist*i;
				break;
			}//if
		}//for
	}
	@Override
	public void OnBack() {super.OnBack(); CGV.SetFlagUiNext(5);}
	@Override
	public void SetEnable(boolean isActive) {
		if(isActive)
		{
			m_cTitle.SetData(CGV.gameSelect,-CGV.modeSelect-1,String.format("001-900"));
			for(int i=0;i<maxArea;++i)
			{
				m_aNumArea[i].SetNumber(i*30+1);
				if(i>=900/CGameList.maxlist)// 没有关卡的情况
				{
					m_aBtnArea[i].SetEnable(false);
					m_aNumArea[i].m_isShow=false;continue;
				}
				// Integer division gives the block that holds the saved count; e.g. with maxlist
				// 30 and a count of 95, blocks 0-2 are passed, 3 is current and 4 on are locked.
				if(i>CGV.sysData.an2[CGV.gameSelect*10+CGV.modeSelect]/CGameList.maxlist)
				{// 未通过，选不了
					m_aBtnArea[i].m_aBmp[0]=m_aBmpBtn[4];
					m_aBtnArea[i].m_aBmp[1]=m_aBmpBtn[5];
					m_aBtnArea[i].m_aBmp[2]=m_aBmpBtn[5];
					m_aBtnArea[i].SetEnable(true);
					m_aBtnArea[i].m_isActive=false;
					m_aNumArea[i].m_isShow=false;
				}else if(i<CGV.sysData.an2[CGV.gameSelect*10+CGV.modeSelect]/CGameList.maxlist)
				{// 已通过
					m_aBtnArea[i].m_aBmp[0]=m_aBmpBtn[2];
					m_aBtnArea[i].m_aBmp[1]=m_aBmpBtn[3];
					m_aBtnArea[i].m_aBmp[2]=m_aBmpBtn[3];
					m_aBtnArea[i].SetEnable(true);
					m_aBtnArea[i].m_isActive=true;
					m_aNumArea[i].m_isShow=true;
				}else
				{
					// The current block stays clickable but its number label is hidden.
					m_aBtnArea[i].m_aBmp[0]=m_aBmpBtn[0];
					m_aBtnArea[i].m_aBmp[1]=m_aBmpBtn[1];
					m_aBtnArea[i].m_aBmp[2]=m_aBmpBtn[1];
					m_aBtnArea[i].SetEnable(true);
					m_aBtnArea[i].m_isActive=true;
					m_aNumArea[i].m_isShow=false;
				}
			}//for
		}
		super.SetEnable(isActive);
	}
	@Override
	public void OnPaint(Point cd) {
		super.OnPaint(cd);
		// Until the first play is over, an enabled screen in a mode below 4 with fewer than 900
		// levels done skips selection and starts at once.
		if(!CGV.m_isFirstPlayOver&&m_isActive&&CGV.modeSelect<4&&CGV.sysData.an2[CGV.gameSelect*10+CGV.modeSelect]<900)
		{
			// This rounds the saved count down to its block start; with maxlist 30, a count of 95
			// gives 90.
			CGV.levelSelect=CGV.sysData.an2[CGV.gameSelect*10+CGV.modeSelect]/CGameList.maxlist*CGameList.maxlist;
			CGV.flagGameReStart=true;
			CGV.SetFlagUiNext(200);
		}
	}
}
