/*
 * Acts as the root container and shared static state for the game's screens. It holds the
 * desk-to-game scale factors, a registry that maps screen flags to UI objects, the last input
 * message, a pausable game clock, a 500 ms slide between screens, a two-file save scheme, grid and
 * number helpers, and a delayed-sound slot table. Input enters through OnMessage, which stores the
 * message in statics that IsMouseUp, IsMouseDown and IsDownMove read while children handle it.
 * OnPaint advances the clock, moves the slide, draws the children and title, and fires the
 * deferred press. Screens must be registered with SetFalgGameData before SetFlagUiNext or
 * SetBlendUiEffect names them, because GetUi returns null for unknown flags and the switching code
 * dereferences its result.
 */
package com.BraveTor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class CGV extends CUiBase {
	static Resources res=null;
	static int actTouch=-1;
	static Point pt0=new Point(0,0);
	static Canvas cv=null;
	
	static int wDesk=0;
	static int hDesk=0;
	static int wGame=480;
	static int hGame=715;
	static int hCM=85;
	
	static boolean isShowFps = true;
	static Point msgPt=new Point(0,0);
	static int msgMsg=0;
	static int msgP1=0;
	static int msgP2=0;
	static long _timeNow=0;
	static long _timeSys=0;
	static boolean isShowFirst=false;
	static int flagUiNow=-1;
	static int flagUiNext=-1;
	
	static int _cntFlagUi=0;
	static int[] _aFlagUi=new int[100];
	static CUiBase[] _aUiBase=new CUiBase[100];
	static SoundHW soundHw=new SoundHW(100);
	static Context _con=null;
	static Activity _ac=null;
	static SysData sysData=new SysData();
	static boolean isPauseTime=false;
	static long timePause=0;
	static boolean flagGameReStart=false;
	
	// touch xy
	static int modeTouch=0;
	static float fxs=1.0f;
	static float fys=1.0f;
	
	// select
	static int modeSelect=0;
	static int levelSelect=0;
	static int gameSelect=0;
	static boolean isFirstGameSelectOver=false;

	static boolean isCreateOK=false;

	static boolean isNeedSaveData=false;
	static String strMsgShow="";
	
	static AdView adViewBottom=null;
	static AdRequest adRequest=null;
	static RelativeLayout rlMain=null;
	/**
	 * Linear search over the registry: a known flag has its UI replaced, and a new flag is
	 * appended. The arrays hold 100 entries, so a 101st distinct flag indexes past their end.
	 */
	public static void SetFalgGameData(int flag,CUiBase ui,boolean isBlendUi){
		int flagFind = flag;
		int i=0;
		for(i=0;i<_cntFlagUi;i++){
			if(_aFlagUi[i] == flagFind){
				break;
			}
		}
		if(i>=_cntFlagUi){
			_aFlagUi[i] = flagFind;
			_aUiBase[i] = ui;
			_cntFlagUi++;
		}else{
			_aUiBase[i] = ui;
		}
	}
	
	static boolean m_isFirstPlayOver=false;
	
	public static CUiBase GetUi(int flag){
		int i=0;
		int flagFind = flag;
		for(i=0;i<_cntFlagUi;i++){
			if(_aFlagUi[i] == flagFind){
				return _aUiBase[i];
			}
		}
		return null;
	}
	
	/**
	 * Scale factors map game coordinates (480 wide, 715+85=800 high) to the desk. A 720x1200 desk
	 * gives fxs=1.5 and fys=1.5. If a side already matches, its factor keeps its current static
	 * value.
	 */
	public CGV(int w,int h){
		_CheckInit();
		CUiButton._m_ctimeFlash.m_isNoPause=true;
		wDesk=w;
		hDesk=h;
		if(wDesk != wGame){
			fxs = (float)wDesk / (float)wGame;
		}
		if(hDesk != hGame+hCM){
			fys = (float)hDesk / (float)(hGame+hCM);
		}
		
		CUiPic.mtxScaled.reset();
		CUiPic.mtxScaled.postScale(fxs,fys);
		
		ReSet();
	}
	
	public void _CheckInit(){
		actTouch=-1;
		cv=null;
		msgMsg=0;
		msgP1=0;
		msgP2=0;
		isShowFirst=false;
		flagUiNow=-1;
		flagUiNext=-1;
		_cntFlagUi=0;
		isPauseTime=false;
		bmpTitle=ImageHW.GetBmp(R.drawable.back_title);
	}
	
	public void ReSet(){
		isNeedBlendUi=true;
		ClearSound();
	}
	
	// work grid for CheckAllLink
	static int[][] _cal=new int[100][100];
	
	// tools
	public static boolean IsPtInRect(Point pt,Rect rt){
		boolean is=false;
		if(rt.left<=pt.x && rt.right>pt.x
				&& rt.top<=pt.y && rt.bottom>pt.y){
			is=true;
		}
		return is;
	}
	/**
	 * True only for a release message (-1) on the button that was its parent's previous focus, and
	 * only while the button's flag is not 2.
	 */
	public static boolean IsMouseUp(CUiButton ui){
		boolean is=false;
		if(ui!=null && ui.IsActive()
				&& ui._m_uiParent!=null
				&& ui.m_flag!=2){
			if(ui._m_uiParent.uiFocusPre==ui){
				if(msgMsg==-1){
					is=true;
				}
			}
		}
		return is;
	}
	/**
	 * Counts press messages 2 and 6. A button with m_isDownFlash only reacts to 6, which OnPaint
	 * sends once the flash timer ends. A button that checks drag moves only needs to be the global
	 * focus.
	 */
	public static boolean IsMouseDown(CUiButton ui){
		boolean is=false;
		if(ui!=null && ui.IsActive()
				&& ui._m_uiParent!=null){
			if(ui.m_flag == 1){
				if(ui.m_flag!=2){
					if(CUiButton.g_btnFocus!=null){
						if(CUiButton.g_btnFocus.m_isCheckDownMove){
							if(CUiButton.g_btnFocus==ui){
								is=true;
							}
						}else{
							if(ui._m_uiParent.m_uiFocus==ui){
								if(msgMsg==2
										|| msgMsg==6){
									if(ui.m_isDownFlash && msgMsg!=6){
									}else{
										is=true;
									}
								}
							}
						}
					}
				}
			}
		}
		return is;
	}
	// returns 1 right, 2 down, 3 left, 4 up, 0 none
	public static int IsDownMove(CUiButton ui){
		int direction = 0;
		if(ui!=null && ui.IsActive() && ui._m_uiParent!=null){
			if(CUiButton.g_btnFocus!=null
				&& CUiButton.g_btnFocus==ui
				&& ui.m_isCheckDownMove){
				int xOffset=msgPt.x-CUiButton.g_ptBtnDown.x;
				int yOffset=msgPt.y-CUiButton.g_ptBtnDown.y;
				if(Math.abs(xOffset)<10
						&& Math.abs(yOffset)<10){
					// nothing
				}else{
					if(Math.abs(xOffset)>Math.abs(yOffset)){
						if(xOffset>0){
							direction=1;
						}else if(xOffset<0){
							direction=3;
						}
					}else if(Math.abs(xOffset)<Math.abs(yOffset)){
						if(yOffset>0){
							direction=2;
						}else if(yOffset<0){
							direction=4;
						}
					}
				}
				if(direction>0){
					CUiButton.g_btnFocus.OnMessage(pt0,-1,0,0);
					CUiButton.g_btnFocus=null;
				}
			}
		}
		return direction;
	}
	public static boolean IsMouseMove(CUiBase ui){
		boolean is=true;
		if(msgMsg==1){
		}else{
			is=false;
		}
		return is;
	}
	static Point _ptShowReturn=new Point(0,0);
	/**
	 * Adds positions up the parent chain. The result is one shared static Point that the next call
	 * overwrites, so callers must copy it before calling again.
	 */
	public static Point GetShowPoint(CUiBase ui){
		_ptShowReturn.set(ui.m_ptPos.x, ui.m_ptPos.y);
		CUiBase parent = ui._m_uiParent;
		while(parent!=null){
			_ptShowReturn.x+=parent.m_ptPos.x;
			_ptShowReturn.y+=parent.m_ptPos.y;
			parent = parent._m_uiParent;
		}
		if(sysData.an2[1005]==1){
			_ptShowReturn.y-=(hCM-5);
		}
		return _ptShowReturn;
	}

	// message
	@Override
	public void OnMessage(Point pt,int message,int param1,int param2) {
		// These statics are what the Is* helpers read while children handle the message.
		msgPt=pt;
		msgMsg=message;
		msgP1=param1;
		msgP2=param2;
		
		// skip
		if(CUiButton.g_btnFocus==null
				|| CUiButton._m_isDownFlashOn==false){
		}else{
			return;
		}
		
		if(IsActive()==false){
			return;
		}

		// dispatch message
		if(sysData.an2[1005]==1){
			ptMessage.x=pt.x;
			ptMessage.y=pt.y+hCM-5;
			super.OnMessage(ptMessage,message,param1,param2);
		}else{
			super.OnMessage(pt,message,param1,param2);
		}
		// A negative message releases both the button focus and the scroll focus. Any message
		// other than 2 sends message 1 to the scroll focus.
		if(msgMsg<0){
			if(CUiButton.g_btnFocus!=null){
				CUiButton.g_btnFocus.OnMessage(pt0,-1,0,0);
			}
			if(CUiScroll.g_scrollFocus!=null){
				CUiScroll.g_scrollFocus.OnMessage(pt0,-1,0,0);
			}
		}else{
			if(msgMsg!=2){
				if(CUiScroll.g_scrollFocus!=null){
					CUiScroll.g_scrollFocus.OnMessage(pt0,1,0,0);
				}
			}
		}
	}
	Point ptMessage=new Point();
	
	/**
	 * Grows uiArea's rect to cover uiOther's rect shifted by uiOther's position. If uiArea's rect
	 * is empty, it is taken over whole. Example: area (0,0,100,50) with other (0,0,40,40) at
	 * (80,30) becomes (0,0,120,70) and returns true.
	 */
	public static boolean CheckUiRect(CUiBase uiArea,CUiBase uiOther){
		boolean isChanged=false;
		if(uiArea._m_rtArea.bottom>uiArea._m_rtArea.top
				&& uiArea._m_rtArea.right>uiArea._m_rtArea.left){

			if(uiOther._m_rtArea.bottom>uiOther._m_rtArea.top
					&& uiOther._m_rtArea.right>uiOther._m_rtArea.left){
				if(uiArea._m_rtArea.left>uiOther._m_rtArea.left+uiOther.m_ptPos.x){
					isChanged=true;
					uiArea._m_rtArea.left=uiOther._m_rtArea.left+uiOther.m_ptPos.x;
				}
				if(uiArea._m_rtArea.top>uiOther._m_rtArea.top+uiOther.m_ptPos.y){
					isChanged=true;
					uiArea._m_rtArea.top=uiOther._m_rtArea.top+uiOther.m_ptPos.y;
				}
				if(uiArea._m_rtArea.right<uiOther._m_rtArea.right+uiOther.m_ptPos.x){
					isChanged=true;
					uiArea._m_rtArea.right=uiOther._m_rtArea.right+uiOther.m_ptPos.x;
				}
				if(uiArea._m_rtArea.bottom<uiOther._m_rtArea.bottom+uiOther.m_ptPos.y){
					isChanged=true;
					uiArea._m_rtArea.bottom=uiOther._m_rtArea.bottom+uiOther.m_ptPos.y;
				}
			}
		}else{
			uiArea._m_rtArea.set(uiOther._m_rtArea.left+uiOther.m_ptPos.x,
					uiOther._m_rtArea.top+uiOther.m_ptPos.y,
					uiOther._m_rtArea.right+uiOther.m_ptPos.x,
					uiOther._m_rtArea.bottom+uiOther.m_ptPos.y);
			isChanged=true;
		}
		return isChanged;
	}
	
	/**
	 * Finishes a slide: the old screen is parked at (0,hCM) and hidden, and the next one is placed
	 * at (0,hCM) and made current and active.
	 */
	public void _EndBlendOn(){
		if(flagUiNow!=flagUiNext){
			if(flagUiNow>=0){
				this.SetChildPos(GetUi(flagUiNow),0,hCM);
				GetUi(flagUiNow).m_isActive=false;
				GetUi(flagUiNow).m_isShow=false;
			}
			this.SetChildPos(GetUi(flagUiNext),0,hCM);
			GetUi(flagUiNext).m_isActive=true;
			_isBlendOn=false;
			flagUiNow=flagUiNext;
			_isBlendRight=true;
		}
	}
	/**
	 * Switches screens at once with no animation, and only when a different screen is pending.
	 */
	public void _ToNextUi(){
		if(flagUiNow!=flagUiNext){
		}else{
			return;
		}
		ReSet();
		if(flagUiNow>=0){
			GetUi(flagUiNow).m_isActive=false;
			GetUi(flagUiNow).m_isShow=false;
		}
		GetUi(flagUiNext).SetEnable(true);
		_isBlendRight=true;
		flagUiNow=flagUiNext;
	}
	/**
	 * Starts a 500 ms slide. It does nothing while a slide runs or when the pending screen is
	 * already current. The next screen is enabled but kept inactive until _EndBlendOn.
	 */
	public static void SetBlendUiEffect(){
		if(_isBlendOn==false){
		}else{
			return;
		}
		if(flagUiNow==flagUiNext){
			return;
		}
		_isBlendOn=true;
		if(flagUiNow>=0){
			GetUi(flagUiNow).m_isActive=false;
		}
		GetUi(flagUiNext).SetEnable(true);
		GetUi(flagUiNext).m_isActive=false;
		ClearSound();
		UpdateTime();
		_ctimeBlendUi.Set(0,500);
	}
	/**
	 * The first call, while no screen is current, makes the screen current directly with no slide.
	 */
	public static void SetFlagUiNext(int flagUi){
		if(_isBlendOn==false){
		}else{
			return;
		}
		if(flagUiNext!=flagUi){
			flagUiNext=flagUi;
		}
		if(flagUiNow==-1){
			flagUiNow=flagUiNext;
			CUiBase ui = GetUi(flagUiNow);
			if(ui!=null){
				ui.SetEnable(true);
			}
		}
	}
	
	static boolean _isTest=false;
	static boolean _isTestLevel=false;
	
	static CTimeHW _ctimeBlendUi=new CTimeHW();
	static boolean isNeedBlendUi=true;
	static boolean _isBlendOn=false;
	static boolean _isBlendRight=true;
	@Override
	public void OnPaint(Point pt){
		// Guards against re-entry; the flag is cleared at the end of the method.
		if(_isOnPaint==false){
		}else{
			return;
		}
		_isOnPaint=true;
		UpdateTime();
		if(_isBlendOn==false){
		}else{
			if(_ctimeBlendUi.Get()==_ctimeBlendUi.GetSetTime()){
				_EndBlendOn();
			}else{
				// The next screen is added as the last child, so it is painted over the current
				// one.
				if(_m_aUiChild[_m_cntUiChild-1]!=GetUi(flagUiNext)){
					this.Add(GetUi(flagUiNext),0,hCM);
				}
				// slide the current ui out and the next one in
				if(_isBlendRight){
					if(flagUiNow==0){
						this.SetChildPos(GetUi(flagUiNow),
								-wGame*_ctimeBlendUi.Get()/_ctimeBlendUi.GetSetTime(),
								0);
					}else if(flagUiNow>0){
						this.SetChildPos(GetUi(flagUiNow),
								-wGame*_ctimeBlendUi.Get()/_ctimeBlendUi.GetSetTime(),
								hCM);
					}
					this.SetChildPos(GetUi(flagUiNext),
							wGame*(_ctimeBlendUi.GetSetTime()-_ctimeBlendUi.Get())/_ctimeBlendUi.GetSetTime(),
							hCM);
				}else{
					if(flagUiNow>=0){
						this.SetChildPos(GetUi(flagUiNow),
								+wGame*(_ctimeBlendUi.Get())/_ctimeBlendUi.GetSetTime(),
								hCM);
					}
					this.SetChildPos(GetUi(flagUiNext),
							-wGame*(_ctimeBlendUi.GetSetTime()-_ctimeBlendUi.Get())/_ctimeBlendUi.GetSetTime(),
							hCM);
				}
			}
		}
		// The title bitmap is drawn after the children, so it sits on top. It goes at the bottom
		// (y = hGame+hCM-60) in shifted mode and at the top otherwise.
		if(sysData.an2[1005]==1){
			_ptShow.x=pt.x;
			_ptShow.y=pt.y-hCM+5;
			super.OnPaint(_ptShow);
			if(cv!=null){
				cv.drawBitmap(bmpTitle, 0, hGame+hCM-60, null);
			}
		}else{
			super.OnPaint(pt);
			if(cv!=null){
				cv.drawBitmap(bmpTitle, 0, 0, null);
			}
		}
		
		// action button focus.
		if(CUiButton.g_btnFocus!=null
				&& CUiButton._m_isDownFlashOn
				&& CUiButton._m_ctimeFlash.Get()==CUiButton._m_ctimeFlash.GetSetTime()){
			CUiButton._m_isDownFlashOn=false;
			OnMessage(CUiButton.g_ptBtnDown,6,0,0);
			if(CUiButton.g_btnFocus!=null){
				CUiButton.g_btnFocus.SetFlag(CUiButton.g_btnFocus.m_isAutoChange ?
						2 : 0);
			}
			CUiButton.g_btnFocus=null;
		}
		_isOnPaint=false;
	}
	static Bitmap bmpTitle=null;
	static boolean _isOnPaint=false;
	Point _ptShow=new Point(0,0);
	
	/**
	 * While paused, elapsed system time piles up in timePause, so _timeNow stays still. Paused at
	 * 1000 and called at 1300, timePause grows by 300 and _timeNow is unchanged.
	 */
	public static void UpdateTime(){
		long timeSys=System.currentTimeMillis();
		if(isPauseTime){
			timePause+=timeSys-_timeSys;
		}
		_timeSys=timeSys;
		_timeNow=_timeSys-timePause;
	}
	
	public static void LoadSys(){
		sysData.an2[1005]=1;
		if(_isTestLevel==false){
		}else{
			return;
		}
		try {
			sysData.an2[1005]=1;
			// The whole file is read only if it holds at least 20 bytes. The buffer is one byte
			// longer and ends with a zero. A missing file is reported and leaves sysData as it
			// was.
			FileInputStream iStream=_ac.openFileInput("data.txt");
			if(iStream!=null){
				int cnt=iStream.available();
				if(cnt>=20){
					byte data[] = new byte[cnt+1];
					iStream.read(data);
					data[cnt]=0;
					String strData = EncodingUtils.getString(data, "UTF-8");
					sysData.SetData(strData);
				}
				sysData.an2[1005]=1;
				iStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		sysData.an2[1005]=1;
	}
	public static void LoadSys2(){
		sysData.an2[1005]=1;
		if(_isTestLevel){
			return;
		}
		try {
			sysData.an2[1005]=1;
			FileInputStream iStream=_ac.openFileInput("data2.txt");
			if(iStream!=null){
				int cnt=iStream.available();
				if(cnt>=20){
					byte data[] = new byte[cnt+1];
					iStream.read(data);
					data[cnt]=0;
					String strData = EncodingUtils.getString(data,"UTF-8");
					// The second argument tells SetData2 whether data2.txt was modified no earlier
					// than data.txt.
					sysData.SetData2(strData, _ac.getFileStreamPath("data2.txt").lastModified()
							>= _ac.getFileStreamPath("data.txt").lastModified());
				}
				sysData.an2[1005]=1;
				iStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		sysData.an2[1005]=1;
	}
	// alternates between the two save files
	static int _flagSaveSys=0;
	/**
	 * Writes only when isNeedSaveData is set, and alternates files on each save, so the two files
	 * hold the last two saves. The flag is cleared even if the write throws.
	 */
	public static void SaveSys(){
		if(_isTestLevel){
			return;
		}
		if(isNeedSaveData){
		}else{
			return;
		}
		try {
			if(_flagSaveSys!=0){
				FileOutputStream oStream=_ac.openFileOutput("data.txt",0);
				if(oStream!=null){
					oStream.write(sysData.GetData().getBytes());
					oStream.close();
				}
				_flagSaveSys=0;
			}else{
				FileOutputStream oStream=_ac.openFileOutput("data2.txt",0);
				if(oStream!=null){
					oStream.write(sysData.GetData().getBytes());
					oStream.close();
				}
				_flagSaveSys=1;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		isNeedSaveData=false;
	}

	/**
	 * Reads an optional leading sign, then digits up to the first non-digit. "12ab" gives 12,
	 * null, "" and "+" give 0, and "-99999999999" is clamped to -2147483647.
	 */
	public static int atoi(String str){
		long integer = 0;
		boolean minus=false;
		if(str==null){
		}else if(str.equals("")==false){
			int i;
			loop1: for (i=0;i<str.length();i++){
				if(i==0 && (str.charAt(0)=='-' || str.charAt(0)=='+')){
					if(str.charAt(0)=='-'){
						minus=true;
					}
				}else{
					if('0'<=str.charAt(i) && str.charAt(i)<='9'){
						integer=integer*10+str.charAt(i)-'0';
						if(integer > Integer.MAX_VALUE){
							integer=(long)Integer.MAX_VALUE;
							break loop1;
						}
					}else{
						break loop1;
					}
				}
			}
		}
		if(minus){
			return (int)(-1*integer);
		}else{
			return (int)(integer);
		}
	}
	/**
	 * Counts decimal digits: 0 gives 1 and 12345 gives 5. Any negative value gives 1, because its
	 * quotient by 10 is never at least 1.
	 */
	public static int CheckNumberDigit(int a){
		int ret=1;
		int value=a;
		while(value/10>=1){
			value/=10;
			ret++;
		}
		return ret;
	}
	public static int Rand(int value){
		// Returns a value from 0 to value-1.
		return (int)(Math.random() * value);
	}
	public static int CheckRange(int value,int min,int max){
		if(value<min){
			return min;
		}else if(value>max){
			return max;
		}else{
			return value;
		}
	}
	public static boolean IsInRect(int x,int y,int left,int top,int right,int bottom){
		// The x bounds are inclusive at both ends, while the y bounds exclude both top and bottom.
		return (left<=x && x<=right && top<y && y<bottom);
	}
	public static boolean IsInRect2(int x,int y,int left,int top,int width,int height){
		return IsInRect(x,y,left,top,left+width,top+height);
	}
	public static boolean IsInRange(int value,int first,int end){
		return (first<=value && value<end);
	}
	/**
	 * Clamps to [first,end], the same as CheckRange.
	 */
	public static int SetRange(int value,int first,int end){
		if(value<first){
			value=first;
		}
		if(value>end){
			value=end;
		}
		return value;
	}
	static CGameRand _cRand=new CGameRand();
	/**
	 * Swaps each index with a random index in [0,cnt). A null pRand falls back to the shared
	 * _cRand.
	 */
	public static void RandArray(int[] arr,int cnt,CGameRand pRand){
		int t=0;
		int i=0;
		if(pRand==null){
			pRand=_cRand;
		}
		for(i=0;i<cnt;i++){
			int v=pRand.Rand(cnt);
			if(i!=v){
				t=arr[i];arr[i]=arr[v];arr[v]=t;
			}
		}
	}
	public static void SetArray(int[] arr,int cnt,int start){
		for(int i=0;i<cnt;i++){
			arr[i]=start+i;
		}
	}
	// returns height*10000+width of the used area
	public static int CheckDataWH(int[][] aa,int w,int h){
		int x,y;
		int x0=9999,xe=0,y0=9999,ye=0;
		for(y=0;y<h;y++){
			for(x=0;x<w;x++){
				if(aa[y][x]<0){
				}else{
					if(x0>x){x0=x;}
					if(y0>y){y0=y;}
					if(xe<x){xe=x;}
					if(ye<y){ye=y;}
				}
			}
		}
		x0=xe-x0+1;y0=ye-y0+1;
		return y0*10000+x0;
	}

	/**
	 * True when the used cells' bounding box spans the full w by h.
	 */
	public static boolean CheckWHData(int[][] aa,int w,int h){
		int x,y,ret=0;
		int x0=w,xe=0,y0=h,ye=0;
		for(y=0;y<h;y++){
			for(x=0;x<w;x++){
				if(aa[y][x]<0){
				}else{
					if(x0>x){x0=x;}
					if(y0>y){y0=y;}
					if(xe<x){xe=x;}
					if(ye<y){ye=y;}
				}
			}
		}
		x0=xe-x0+1;y0=ye-y0+1;
		if(x0==w && y0==h){
			ret=1;
		}
		if(ret==1){
			return true;
		}else{
			return false;
		}
	}
	// flood fill from the first used cell; true if every used cell is reached
	public static boolean CheckAllLink(int[][] aa,int w,int h){
		boolean ret=true;
		int x,y;
		int value=1;
		for(y=0;y<h;y++){
			for(x=0;x<w;x++){
				if(aa[y][x]<0){
					_cal[y][x]=-1;
				}else{
					_cal[y][x]=value;
					if(value==1){value=0;}
				}
			}
		}
		value=1;
		while(value==1){
			value=0;
			for(y=0;y<h;y++){
				for(x=0;x<w;x++){
					if(_cal[y][x]==1){
						_cal[y][x]=2;
						if(y>0 && _cal[y-1][x]==0){
							_cal[y-1][x]=1;
							value=1;
						}
						if(x>0 && _cal[y][x-1]==0){
							_cal[y][x-1]=1;
							value=1;
						}
						if(y<h-1 && _cal[y+1][x]==0){
							_cal[y+1][x]=1;
							value=1;
						}
						if(x<w-1 && _cal[y][x+1]==0){
							_cal[y][x+1]=1;
							value=1;
						}
					}
				}
			}
		}
		for(y=0;y<h;y++){
			for(x=0;x<w;x++){
				if(_cal[y][x]==0){
					return false;
				}
			}
		}
		return ret;
	}
	
	// sound
	static int[] _m_aIdSound=new int[100];
	static long[] _m_aTimeDelaySound=new long[100];
	static boolean[] _m_aIsPlayed=new boolean[100];
	/**
	 * A slot whose played flag is true is free. The first free slot gets the sound and a due time
	 * of _timeNow+timeDelay. If all 100 slots are busy, the request is dropped.
	 */
	public static void SetSound(int timeDelay,int idSound){
		SoundHW.CheckPool(idSound);
		for(int i=0;i<100;i++){
			if(_m_aIsPlayed[i]){
				_m_aIsPlayed[i]=false;
				_m_aTimeDelaySound[i]=timeDelay+_timeNow;
				_m_aIdSound[i]=idSound;
				break;
			}
		}
	}
	/**
	 * Frees every slot, discarding any pending delayed sounds.
	 */
	static public void ClearSound(){
		for(int i=0;i<100;i++){
			_m_aIsPlayed[i]=true;
		}
	}
}
