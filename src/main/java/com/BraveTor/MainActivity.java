/*
 * Hosts the game on a SurfaceView and drives it from one background loop thread. The UI thread
 * records touches, and the loop forwards them to the CGV game, draws each frame and switches
 * screens. flagMainLoop is the state both threads share: 0 before the first surface, 2 while
 * running, 3 while the surface is gone, -3 after the loop has ended, and -4 when the activity is
 * finishing. Work that must run on the UI thread, such as toasts, the bottom banner ad and the
 * final back press, is posted by the loop through cwjHandler to mUpdateResults.
 */
package com.BraveTor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

@SuppressLint("DrawAllocation")
public class MainActivity extends Activity {

	int hScreen;
	int wScreen;
	/**
	 * The loop exits below 1, idles at 1 and 3, and draws only at 2.
	 */
	volatile int flagMainLoop = 0;
	CGV game = null;
	ViewMain mainView = null;
	SurfaceHolder myholder = null;
	ThreadMain thread = null;

	volatile boolean isRunEnd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Draw and OnMessage do nothing while this is false, so it is set true only at the end of
		// onCreate.
		CGV.isCreateOK = false;
		flagMainLoop = 0;

		CGV._ac = this;
		CGV.LoadSys();
		CGV.LoadSys2();

		CGV.res = getResources();
		CGV._con = this;

		cwjHandler = new Handler();

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		
		CGV.rlMain = new RelativeLayout(this);
		mainView = new ViewMain(this);
		mainView.setLayerType(mainView.LAYER_TYPE_SOFTWARE, null);
		
		CGV.rlMain.addView(mainView);
		setContentView(CGV.rlMain);

		// Makes the loop's first pass post mUpdateResults, which creates and loads the banner ad.
		flagNeedReLoadAd = 1;

		CGameRank.flagServerCheck = -2;
		CGameRank.ctimeWeb.Set(0, 1000);


		// Cleared so that mUpdateResults builds a new banner inside this activity's layout.
		CGV.adViewBottom = null;

		CGV.isCreateOK = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	protected void onDestroy() {
		// Ends the loop thread without asking the UI thread to finish again.
		flagMainLoop = -4;
		isRunEnd = true;
		if(cwjHandler != null){
			// Drops any toast, ad load or back-press run that the loop has posted but the UI
			// thread has not yet run.
			cwjHandler.removeCallbacks(mUpdateResults);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only a pause made by surfaceDestroyed (state 3) is resumed. The ad is reloaded, and the
		// callback removed there is added again so that the next surface reaches surfaceCreated.
		if(flagMainLoop == 3){
			flagNeedReLoadAd = 1;
			flagMainLoop = 2;
			if(myholder != null){
				myholder.addCallback(mainView);
			}
		}
	}

	public class ViewMain extends SurfaceView implements SurfaceHolder.Callback {

		int index;
		CGameList listUi = null;
		CGameMain mainUi = null;
		CGameOption optionUi = null;
		CGameOptionN optionNUi = null;
		CGameArea areaUi = null;
		CGameRank uiRank = null;
		CTimeHW ctimeLoading = new CTimeHW();

		int cntFps = 0;
		Paint pntFps = new Paint();
		String strFps = "";

		/**
		 * Latest touch, written by onTouchEvent on the UI thread. ptDrawTouch holds the last one
		 * forwarded to the game, so OnMessage can skip repeats.
		 */
		Point ptMainTouch = new Point(-1, -1);
		Point ptDrawTouch = new Point(-1, -1);
		/**
		 * Pending action code: 2 for down, 1 for move, -1 for up or no touch.
		 */
		int actMainTouch = -1;

		CTimeHW ctimeFps = new CTimeHW(2, 2000);
		
		/**
		 * True while a touch waits for the loop. It starts true, so the first touch waits until
		 * the loop has completed one pass.
		 */
		volatile boolean isRunMessage = true;

		Rect rtCvLock = new Rect();
		Matrix mtxScaled0 = new Matrix();
		
		Point ptTrans = new Point();
		/**
		 * Time since the last accepted move, used to keep at most one move per 30 ms.
		 */
		CTimeHW timeMoveCheck = new CTimeHW(0, 99999999);
		
		public ViewMain(Context context) {
			super(context);

			myholder = getHolder();
			myholder.addCallback(this);

			setKeepScreenOn(true);
		}

		@Override
		public void startAnimation(Animation animation) {
			super.startAnimation(animation);
		}

		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
				int arg3) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			// The first surface builds the game at the view's size, adds every UI screen disabled,
			// asks for screen 1 and starts the loop thread. Later surfaces only reset the game.
			if(flagMainLoop == 0){
				game = new CGV(this.getWidth(), this.getHeight());
				flagMainLoop = 1;
				
				listUi = new CGameList();
				mainUi = new CGameMain();
				optionUi = new CGameOption();
				optionNUi = new CGameOptionN();
				areaUi = new CGameArea();
				uiRank = new CGameRank();
				
				
				for(int iUiB=0;iUiB<CGV._cntFlagUi;iUiB++){
					game.Add(CGV._aUiBase[iUiB], 0, CGV.hCM);
					CGV._aUiBase[iUiB].SetEnable(false);
				}
				
				pntFps.setColor(Color.RED);
				pntFps.setTextAlign(Paint.Align.LEFT);
				CGV.isShowFps = true;
				
				CGV.SetFlagUiNext(1);
				CGV._timeSys = System.currentTimeMillis();
				CGV._timeNow = CGV._timeSys;
				
				CGV.isFirstGameSelectOver = false;
				CGV.m_isFirstPlayOver = false;

				ctimeLoading.Set(0, 2000);
				ctimeLoading.m_isNoPause = true;
				flagMainLoop = 2;
				thread = new ThreadMain(this);
				thread.start();
			}else{
				game.ReSet();
			}
			
			flagMainLoop = 2;
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Pauses only a running loop, so an ended state below 1 is never brought back. Any
			// screen blend in progress is ended.
			if (flagMainLoop == 2) {
				flagMainLoop = 3;
				if(CGV._isBlendOn && game != null){
					game._EndBlendOn();
				}
			}

			if (myholder != null) {
				myholder.removeCallback(this);
			}
		}

		public void Draw() {
			if (CGV.isCreateOK == true) {
				// lockCanvas returns null when no surface is available, and the frame is then
				// skipped.
				rtCvLock.set(0, 0, CGV.wDesk, CGV.hDesk);
				CGV.cv = MainActivity.this.myholder.lockCanvas(rtCvLock);

				if (CGV.cv != null) {
					// The identity matrix is used when both scale factors are 1; otherwise the
					// shared scaling matrix maps game coordinates to the screen.
					if(CGV.fxs == 1.0f && CGV.fys == 1.0f){
						CGV.cv.setMatrix(mtxScaled0);
					}else{
						CGV.cv.setMatrix(CUiPic.mtxScaled);
					}
					if (CGV.cv != null) {
						CGV.cv.drawColor(Color.BLACK);

						if (CGV.cv != null) {

							game.OnPaint(CGV.pt0);

							if (CGV.cv != null) {
								
								CGV.cv.setMatrix(mtxScaled0);
								if (CGV.cv != null) {
									MainActivity.this.myholder.unlockCanvasAndPost(CGV.cv);
								}
							}
						}
					}
				}

			} // if (CGV.isCreateOK == true)
		} // Draw()

		public void OnMessage(){
			if (CGV.isCreateOK == true) {
				boolean isOnMessage = false;
				// Forwards only when the point or the action changed since the last forward.
				if(ptDrawTouch.x != ptMainTouch.x || ptDrawTouch.y != ptMainTouch.y){
					ptDrawTouch.x = ptMainTouch.x;
					ptDrawTouch.y = ptMainTouch.y;
					isOnMessage = true;
				}
				if(CGV.actTouch != actMainTouch){
					CGV.actTouch = actMainTouch;
					isOnMessage = true;
				}
				if(isOnMessage){
					if(game != null){
						if(CGV.fxs == 1.0f && CGV.fys == 1.0f){
							game.OnMessage(ptDrawTouch, CGV.actTouch, 0, 0);
						}else{
							// Divides screen points by the scale factors to get game coordinates.
							// With fxs 2.0, a touch at x 400 reaches the game as x 200.
							ptTrans.set((int)(ptDrawTouch.x/CGV.fxs), (int)(ptDrawTouch.y/CGV.fys));
							game.OnMessage(ptTrans, CGV.actTouch, 0, 0);
						}
					}
				}
					
			} // if (CGV.isCreateOK == true)
		} // OnMessage()
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			
			// Waits up to 100 tries of 10 ms for the loop to take the previous touch. If that
			// touch is still pending after about one second, this event is dropped but still
			// reported as handled.
			int cntTry = 0;
			while(isRunMessage && cntTry < 100){
				try {
					Thread.sleep(10);
					cntTry ++;
		    	} catch (InterruptedException e) {
		    		e.printStackTrace();
		    	}
			}
			if(cntTry < 100){
				int act = event.getAction();

				switch (act) {
				case MotionEvent.ACTION_DOWN:
					actMainTouch = 2;
					break;
				case MotionEvent.ACTION_UP:
					actMainTouch = -1;
					break;
				case MotionEvent.ACTION_MOVE:
					// ignore moves that follow a move within 30 ms
					if(actMainTouch == 1 && timeMoveCheck.Get() < 30){
						CGV.UpdateTime();
							return true;
					}					
					actMainTouch = 1;
					timeMoveCheck.Set();
					break;
				default:
					break;
				}
				ptMainTouch.x = (int)event.getRawX();
				ptMainTouch.y = (int)event.getRawY();
				// Tells the loop that a new touch is waiting, once its action and point are set. The
				// loop clears this after OnMessage and Draw.
				isRunMessage = true;
			}
			
			return true;
		}
	}

	Handler cwjHandler = null;
	int ii = 0;

	public class ThreadMain extends Thread {

		public ThreadMain(ViewMain ui) {
			mainView = ui;
		}

		public void run() {

			// The loop sleeps 10 ms per pass and runs until the state drops below 1 or isRunEnd is
			// set.
			while (mainView != null && flagMainLoop >= 1 && isRunEnd == false && cwjHandler != null) {
				try {

					sleep(10);// sleep at least 10 ms
					// The flag is set to 2 so the ad request is posted only once; mUpdateResults
					// sets it to -1.
					if(flagNeedReLoadAd == 1){
						flagNeedReLoadAd = 2;
						cwjHandler.post(mUpdateResults);
						continue;
					}
					// Posts on each pass while a message waits. mUpdateResults clears the string
					// after one toast, so later runs show nothing more.
					if(CGV.strMsgShow.length() > 0){
						cwjHandler.post(mUpdateResults);
						continue;
					}
					
					if(flagMainLoop > 0){
						if(flagMainLoop != 2){
							continue;
						}
					}

					
					if (flagMainLoop > 0) { 

						// Frames are skipped while mUpdateResults runs on the UI thread.
						if (isRunRunnable == false) {

                            // A waiting touch is handled and drawn before it is released, so
                            // onTouchEvent cannot overwrite it midway.
                            if (mainView.isRunMessage == true){
                            	mainView.OnMessage();
    							mainView.Draw();  
                            	mainView.isRunMessage = false;
                            }else {
                            	mainView.Draw();
                            }

							// Both flags at -1 mean no screen is current or requested, so screen 1
							// is requested with blending off.
							if(CGV.flagUiNext == -1 && CGV.flagUiNow == -1){
								CGV._isBlendOn = false;
								CGV.SetFlagUiNext(1);
							}
							
							// A pending screen change starts only when no blend is running, either
							// at once or through the blend effect.
							if (CGV.flagUiNow != CGV.flagUiNext && CGV._isBlendOn == false) {

								if (CGV.isNeedBlendUi == false) {
									game._ToNextUi();
								} else {
									CGV.SetBlendUiEffect();
								}
							}// if (flagUiNow != flagUiNext)
						}// if (isRunRunnable == false)
					}// if(flagMainLoop > 0)

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}// while((flagMainLoop >= 1 && isRunEnd == false))
			
			// When the loop ends on its own, it sets -3 and posts mUpdateResults, which calls
			// onBackPressed to finish. After onDestroy the state is already -4, and nothing is
			// posted.
			if(flagMainLoop > -4){
				flagMainLoop = -3;
				if(cwjHandler != null){
					cwjHandler.post(mUpdateResults);
				}
			}
		}

	}

	/**
	 * The loop reads this to skip drawing and screen changes while the runnable works.
	 */
	static boolean isRunRunnable = false;

	/**
	 * Ad reload state: -1 idle, 1 requested, 2 posted.
	 */
	int flagNeedReLoadAd = -1;
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			isRunRunnable = true;
			
			if(CGV.strMsgShow.length() > 0){
				Toast.makeText(CGV._con,
						CGV.strMsgShow, Toast.LENGTH_LONG)
						.show();
				CGV.strMsgShow = "";
			}
			
			if(flagMainLoop == -3){
				CGV._ac.onBackPressed();
			}else{				
				if( flagNeedReLoadAd > 0){
					// One banner view is made per activity, full width and aligned to the bottom,
					// and one request object is reused. Later runs only reload it.
					if(CGV.adViewBottom == null){
						CGV.adViewBottom = new AdView(CGV._ac);
						CGV.adViewBottom.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
						CGV.adViewBottom.setAdSize(AdSize.SMART_BANNER);
						if(CGV.adRequest == null){
							CGV.adRequest = new AdRequest.Builder().build();
						}
						RelativeLayout.LayoutParams lp_ad = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp_ad.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
						CGV.rlMain.addView(CGV.adViewBottom, lp_ad);
					}
								
					if(CGV.adViewBottom != null){
						CGV.adViewBottom.loadAd(CGV.adRequest);
					}
					
					flagNeedReLoadAd = -1;
				}
				isRunRunnable = false;
			}
		}
	};

	@Override
	public void onBackPressed()
	{
		// Above screen 1, or once the loop has ended, the current screen handles back unless a
		// blend is running. At screen 1 or lower the loop is told to stop, and its exit brings
		// control back here with state -3.
		if(CGV.flagUiNow > 1 || flagMainLoop == -3){
			if(CGV._isBlendOn == false){
				CGV.GetUi(CGV.flagUiNow).OnBack();
			}
		}else{
			if(flagMainLoop != 0){
				flagMainLoop = 0;
				isRunEnd = true;		
			}
		}
		
		
		// The system back action that closes the activity is taken only after the loop has ended,
		// marking the state -4.
		if(flagMainLoop == -3){
			flagMainLoop = -4;
			super.onBackPressed();
		}
	}	
}
