/*
 * Keeps a per-slot score ranking in static arrays and shows it as 20-row pages. Saved state comes
 * from a colon-separated text file, and ranking lists come from zipped data in app storage, all
 * kept current by one background thread that talks to a ranking server. ThreadRank runs
 * GetWebDate, which first reloads saved zips, then reports scores and downloads the zip of any
 * slot whose server check number rose. LoadZip parses each list into the _aaaRank staging arrays,
 * UpdateJustData merges the player's own score into aaaRank and computes aRank, and Save persists
 * the result. UpdateData redraws the page from OnPaint and SetEnable only when isNeedUpdateData or
 * isNeedReShowData is set, while flagRun acts as a busy marker shared by the thread and the
 * loaders.
 */
package com.BraveTor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CGameRank extends CUiBase
{
	/**
	 * Title picture of the selected slot; SetEnable replaces its bitmap each time the screen is
	 * enabled.
	 */
	CUiPic		m_picGame 		= new CUiPic( -1 );
	CUiButton	[]aBtnPage		= new CUiButton[2];
	CUiPic 		picBarBack 		= new CUiPic( R.drawable.bar_back );
    /**
     * Page selector whose point is the zero-based page index; UpdateData sets its point count from
     * the number of ranked entries.
     */
    CUiScroll   scrPage			= new CUiScroll( 163, 0, 100, R.drawable.btn_bar0,	R.drawable.btn_bar1, R.drawable.btn_bar2 );
	CUiText 	txtPage 		= new CUiText(35.0f, Color.BLACK, 1);

	CUiText 	txtDateSrc 		= new CUiText(20.0f, Color.BLACK, 0);
	CUiText 	txtDate 		= new CUiText(35.0f, Color.BLACK, 1);
	CUiTextFrame txfRank   		= new CUiTextFrame( 35.0f, Color.argb(0xff, 0x00, 0x80, 0x80), Color.BLACK, 2, 1 );
	/**
	 * Twenty rows of position label and score, laid out as two columns of ten rows.
	 */
	CUiText 	[][]aatxtRank 	= new CUiText[20][2];
	/**
	 * Highlight frames that UpdateData moves over the row holding the player's own rank, with the
	 * plain texts of that row blanked.
	 */
	CUiTextFrame   aTxfRank[] 	= new CUiTextFrame[2];

	/**
	 * Per-slot state, indexed by CGV.gameSelect: aRank is the player's position (0 means
	 * unranked), aScore the current score and aScorePre the score last accepted by the server (-1
	 * until loaded).
	 */
	static int[] aRank 					= new int[ 91 ];
	static int[] aScore 				= new int[ 91 ];
	static int[] aScorePre 				= new int[ 91 ];
	
	static int game_id 					= 4;

	/**
	 * aServer_check holds the data number of the list already parsed per slot, and
	 * aServer_check_now the number the server last reported; a slot is downloaded when the second
	 * is larger.
	 */
	static int[] aServer_check 			= new int[ 91 ];
	static int[] aServer_check_now 		= new int[ 91 ];
	/**
	 * Token returned by the server; it is sent with each query and stamped into the player's own
	 * entry in aaaRank.
	 */
	static int n_server_check 			= 0;
	static int[] aCnt_member 			= new int[ 91 ];
	static String []aStrDate 			= new String[ 91 ];

	/**
	 * Entries are [score, check] pairs: _aaaRank holds lists as parsed from zips and aaaRank the
	 * displayed copy with the player merged in; the count arrays hold how many entries have a
	 * positive score.
	 */
	static int[][][] aaaRank 			= new int[91][1000][2];
	static int[][][] _aaaRank 			= new int[91][1000][2];
	static int[] aCntRank				= new int[91];
	static int[] _aCntRank				= new int[91];
	/**
	 * Busy marker: GetWebDate starts a server round only at 0 and sets 1 while working, the
	 * loaders reset it to 0 on their handled exits, and a negative value ends the thread loop.
	 */
	static int flagRun 					= 0;
	static boolean isNeedUpdateData = false;
	static ThreadRank threadRank = null;
	
	// -10 < value <= -1: reload the saved rank files; -100: force a server query
	static int flagServerCheck = 0;
	
	CUiPic m_picBack = new CUiPic( R.drawable.back000 );
	
	/**
	 * Pacing timer for GetWebDate, which acts only when Get() equals GetSetTime() and then re-arms
	 * it with Set(0, 100), Set(0, 1000) or Set(0, 5*60*1000).
	 */
	static CTimeHW 	ctimeWeb		= new CTimeHW( 0, 1000 );

	boolean isNeedReShowData = false;
	int nBarPosSave = 0;
	/**
	 * -1 lets UpdateData jump to the page holding the player's rank; 1 after the user pages by
	 * hand, so that page is kept.
	 */
	int flagUserControl = -1;
	
	/**
	 * Builds the layout, resets the static state, loads the saved text file and starts the shared
	 * ranking thread.
	 */
	public CGameRank()
	{
		super();
		// Stretches the 120 by 200 background image to 480 by 800.
		m_picBack.fScaledX = 480.0f / 120;
		m_picBack.fScaledY = 800.0f / 200;
		Add( m_picBack, 0, -CGV.hCM );
		CGV.SetFalgGameData( 20, this, true );
		// Marked busy, so GetWebDate starts no server round until a LoadZip call or a caught
		// exception sets it back to 0.
		flagRun = 1;
		Add( m_picGame, 20, 645 );
		Add( picBarBack, 50, 60 );

		aBtnPage[0] = new CUiButton( R.drawable.btn_left0,	R.drawable.btn_left1,	R.drawable.btn_left2, 	false, false );
		aBtnPage[1] = new CUiButton( R.drawable.btn_right0,	R.drawable.btn_right1,	R.drawable.btn_right2,	false, false );
		Add( aBtnPage[0], 10, 40 );
		Add( aBtnPage[1], 389, 40 );
		Add( scrPage, 91, 40 );
		scrPage.m_btnMain.Add( txtPage, 67, 43 );

		for( int i = 0; i < aScore.length; i++ )
		{
			aScore[ i ] = 0;
			// -1 keeps the "score rose since last report" test in GetWebDate false until a saved
			// or server value arrives.
			aScorePre[ i ] = -1;
			aRank [ i ] = 0;
			aServer_check[ i ] = 0;
			aServer_check_now[ i ] = 0;
			aCntRank[ i ] = 0;
			_aCntRank[ i ] = 0;
			aCnt_member[ i ] = 0;
			aStrDate[ i ] = new String();
			aStrDate[ i ] = "";
		}
		n_server_check = 0;

		for( int i = 0; i < 20; i++ )
		{
			aatxtRank[i][0] = new CUiText(35.0f, Color.BLACK, 1);
			aatxtRank[i][1] = new CUiText(35.0f, Color.BLACK, 1);
			// i/10 picks the column and i%10 the row at 52 px spacing; for example i = 13 gives x
			// 280 and y 306.
			Add( aatxtRank[i][0], (i/10)*220+60, (i%10)*52+150 );
			Add( aatxtRank[i][1], (i/10)*220+160, (i%10)*52+150 );
		}
		for( int i = 0; i < 2; i++ )
		{
			aTxfRank[i] = new CUiTextFrame( 35.0f, Color.argb(0xff, 0x00, 0x80, 0x80), Color.BLACK, 2, 1 );
			// Placed at the origin for now; UpdateData moves them onto the player's row when it is
			// on screen.
			Add( aTxfRank[i], 0, 0 );
		}
		Add( txtDateSrc, 90, 660 );
		txtDateSrc.SetText( "Server update time:" );
		Add( txtDate, 280, 695 );
		Add( txfRank, 240, 28 );
		
		// Load runs before UpdateData so the first display already shows the saved dates, ranks
		// and page count.
		Load();
		isNeedUpdateData = true;
		UpdateData();
		// The thread reference is static, so only the first construction in a process starts the
		// thread.
		if( threadRank == null )
		{
			threadRank = new ThreadRank();
			threadRank.start();
		}
	}

	/**
	 * Reads the file that Save writes: a date, then 91 check numbers, 91 previous scores, 91
	 * member counts, the token, 91 dates and 91 ranks. The field counts 274, 275, 366 and 457 are
	 * each accepted, and each longer form fills more of these groups.
	 */
	static public void Load()
	{
		if( CGV._isTest || CGV._isTestLevel ) return;
		try
		{
			FileInputStream fin = CGV._ac.openFileInput( "rankn.txt" );

			if( null != fin )
			{
				// available() serves as the file size, and anything under two bytes is ignored.
				int nDataCount = fin.available();
				String strData = "";

				if( nDataCount >= 2 )
				{
					byte [] buf = new byte[nDataCount + 1];

					fin.read( buf );
					buf[ nDataCount ] = 0;

					strData = new String( buf );
					String []stra = strData.split( ":" );

					if( stra.length > 1)
					{
						// The leading date is given to every slot first; the two longest formats
						// then overwrite it with per-slot dates.
						for( int i = 0; i < 91; i++ ) aStrDate[ i ] = stra[ 0 ];
						if( stra.length == 91+91+91+1 )
						{
							for( int i = 0; i < 91; i++ ) aServer_check[ i ] 	= CGV.atoi( stra[ i + 0*91 + 1 ] );
							for( int i = 0; i < 91; i++ ) aScorePre[ i ] 		= CGV.atoi( stra[ i + 1*91 + 1 ] );
							for( int i = 0; i < 91; i++ ) aCnt_member[ i ] 		= CGV.atoi( stra[ i + 2*91 + 1 ] );
						}
						else if( stra.length == 91+91+91+1+1 )
						{
							for( int i = 0; i < 91; i++ ) aServer_check[ i ] 	= CGV.atoi( stra[ i + 0*91 + 1 ] );
							for( int i = 0; i < 91; i++ ) aScorePre[ i ] 		= CGV.atoi( stra[ i + 1*91 + 1 ] );
							for( int i = 0; i < 91; i++ ) aCnt_member[ i ] 		= CGV.atoi( stra[ i + 2*91 + 1 ] );
							n_server_check = CGV.atoi( stra[ 1+3*91 ] );
						}
						else if( stra.length == 91+91+91+1+1+91)
						{
							for( int i = 0; i < 91; i++ ) aServer_check[ i ] 	= CGV.atoi( stra[ i + 0*91 + 1 ] );
							for( int i = 0; i < 91; i++ ) aScorePre[ i ] 		= CGV.atoi( stra[ i + 1*91 + 1 ] );
							for( int i = 0; i < 91; i++ ) aCnt_member[ i ] 		= CGV.atoi( stra[ i + 2*91 + 1 ] );
							n_server_check = CGV.atoi( stra[ 1+91*3 ] );
							for( int i = 0; i < 91; i++ ) aStrDate[ i ] 		= stra[ i + 3*91+1 +1 ];
						}
						else if( stra.length == 91+91+91+1+1+91+91 )
						{
							for( int i = 0; i < 91; i++ ) aServer_check[ i ] 	= CGV.atoi( stra[ i + 0*91 + 1 ] );
							for( int i = 0; i < 91; i++ ) aScorePre[ i ] 		= CGV.atoi( stra[ i + 1*91 + 1 ] );
							for( int i = 0; i < 91; i++ ) aCnt_member[ i ] 		= CGV.atoi( stra[ i + 2*91 + 1 ] );
							n_server_check = CGV.atoi( stra[ 1+91*3 ] );
							for( int i = 0; i < 91; i++ ) aStrDate[ i ] 		= stra[ i + 3*91+1 +1 ];
							// Ranks follow the 91 dates, so slot i is at field i + 4*91 + 2.
							for( int i = 0; i < 91; i++ ) aRank[ i ] 			= CGV.atoi( stra[ i + 4*91+1+1 ] );
						}
					}
				}
			    fin.close();
			}
		}
		catch( FileNotFoundException fileNotFoundException )
		{
			fileNotFoundException.printStackTrace();
		}
		catch( IOException ioException )
		{
			ioException.printStackTrace();
		}
	}

	/**
	 * Parses the all-slot list data3n_<game_id>.dat from its zip. It expects 1 + 91 + 91*2000
	 * fields: a date, 91 member counts, then 1000 [score, check] pairs per slot. It then merges
	 * the player into every slot with UpdateJustData(100).
	 */
	static public void LoadZip()
	{
		if( CGV._isTest || CGV._isTestLevel ) return;
		String str = "";
		String strFileName = "data3n_%d.dat";
		strFileName = String.format( strFileName, game_id);
		String strFileNameZip = "data3n_%d.zip";
		strFileNameZip = String.format( strFileNameZip, game_id);
		int flagBuf = 0;
		ZipInputStream zips = null;
		byte [] bufZip = null;

		// getting input (zip file)
		try
		{
			// A missing zip ends the call at once with the busy marker cleared.
			zips = new ZipInputStream( new BufferedInputStream(CGV._ac.openFileInput( strFileNameZip )) );
		}
		catch( FileNotFoundException fileNotFoundException )
		{
			fileNotFoundException.printStackTrace();
			flagRun = 0;
			return;
		}

		// getting data element (file{data}) in zip file
		try
		{
			while( true )
			{
				ZipEntry zipEntry = zips.getNextEntry();
				int nDataCount = 0;

				if( zipEntry == null ) break;

				if( zipEntry.isDirectory() ) continue;

				long nEntrySize = zipEntry.getSize();
				// getSize() is -1 when the zip does not record the size up front, and such entries
				// are skipped because the buffer is sized from it.
				if( nEntrySize < 0 || nEntrySize > Integer.MAX_VALUE ) continue;
				nDataCount = (int)nEntrySize;

				String str2 = zipEntry.getName();
				// A suffix match also finds the file when it sits inside a folder in the archive.
				if( str2.endsWith( strFileName ) )
				{
					if( flagBuf == 0 || bufZip.length < nDataCount )
					{
						bufZip = new byte [ nDataCount ];
					}

					int i = 0;
					int nReadByte = 0;
					i = 0;
					// read may return fewer bytes than asked, so it loops until the entry is
					// filled or the stream ends.
					while( i < nDataCount )
					{
						nReadByte = zips.read( bufZip, i, nDataCount - i );
						if( nReadByte <= 0 ) break;
						i += nReadByte;
					}

					// Only the first matching entry is used.
					break;
				}
			}
		}
		catch( IOException ioException )
		{
			ioException.printStackTrace();
			flagRun = 0;
			return;
		}
		catch( OutOfMemoryError e )
		{
			e.printStackTrace();
			bufZip = null;
			flagRun = 0;
			return;
		}
		finally
		{
			try { zips.close(); } catch( IOException e ) { e.printStackTrace(); }
		}

		if( bufZip != null )
		{
			if( bufZip.length > 0 )
			{
				try
				{
					try
					{
						str = new String( bufZip );
					}
					catch( OutOfMemoryError e )
					{
						e.printStackTrace();
						bufZip = null;
						flagRun = 0;
						return;
					}
					String[] stra2 = str.split( ":" );
					int i = 0, j = 0, k = 0;
					// date, 91 member counts, then 1000 (score, check) pairs per game
					if( stra2.length == 1 + 91 + 91*2000 )
					{
						for( int ii = 0; ii < 91; ii++ ) aStrDate[ ii ] = stra2[ 0 ];
						for( i = 0; i < 91; i++ )
						{
							_aCntRank[ i ] = 0;
							aCnt_member[ i ] = CGV.atoi( stra2[ i + 1] );
							for( j = 0; j < 1000; j++ )
							{
								// Pairs start after the date and 91 counts; for example, slot 1,
								// entry 0 gives k = 2000 + 92 = 2092.
								k = i*(2000) + 91 + 1 + j*2;
								_aaaRank[ i ][ j ][ 0 ] = CGV.atoi( stra2[ k + 0 ] );
								_aaaRank[ i ][ j ][ 1 ] = CGV.atoi( stra2[ k + 1 ] );
								// Only positive scores count toward the entries the pages show.
								if( _aaaRank[ i ][ j ][ 0 ] > 0 ) _aCntRank[ i ]++;
							}
						}
						UpdateJustData( 100 );
						isNeedUpdateData = true;
					}
				}
				catch( OutOfMemoryError e )
				{
					e.printStackTrace();
					bufZip = null;
					flagRun = 0;
					return;
				}
				flagRun = 0;
			}
			else flagRun = 0;
		} else flagRun = 0;
	}

	/**
	 * Parses one slot's list, data3r_<game_id>_<mode>.dat. With flag 0 it reads the freshly
	 * downloaded zip and, after a good parse, copies it to the _save zip; any other flag reads
	 * that saved copy. It returns 1 on success, while -2 to -9 each name the failing step (open,
	 * read, memory, empty buffer, wrong field count, copy).
	 */
	static public int LoadZip( int flag, int game_mode )
	{
		if( CGV._isTest ) return -1; 
		if( CGV._isTestLevel ) return -1;

		String str = "";
		String strFileName = "data3r_%d_%d.dat";
		strFileName = String.format( strFileName, game_id, game_mode );
		String strFileNameZip = "data3r_%d_%d.zip";
		strFileNameZip = String.format( strFileNameZip, game_id, game_mode );
		String strFileNameZipSave = "data3r_%d_%d_save.zip";
		strFileNameZipSave = String.format( strFileNameZipSave, game_id, game_mode );
		int i = 0, flagBuf = 0, k = 0;
		ZipInputStream zips = null;
		byte [] bufZip = null;

		// getting input (zip file)
		try
		{
			if( flag == 0 ) zips = new ZipInputStream( new BufferedInputStream(CGV._ac.openFileInput( strFileNameZip )) );
			else			zips = new ZipInputStream( new BufferedInputStream(CGV._ac.openFileInput( strFileNameZipSave )) );
		}
		catch( FileNotFoundException fileNotFoundException )
		{
			fileNotFoundException.printStackTrace();
			flagRun = 0;
			return -2;
		}

		// getting data element (file{data}) in zip file
		try
		{
			while( true )
			{
				ZipEntry zipEntry = zips.getNextEntry();
				int nDataCount = 0;

				if( zipEntry == null ) break;

				if( zipEntry.isDirectory() ) continue;

				long nEntrySize = zipEntry.getSize();
				if( nEntrySize < 0 || nEntrySize > Integer.MAX_VALUE ) continue;
				nDataCount = (int)nEntrySize;

				String str2 = zipEntry.getName();
				if( str2.endsWith( strFileName ) )
				{
					if( flagBuf == 0 || bufZip.length < nDataCount )
					{
						bufZip = new byte [ nDataCount ];
					}

					i = 0;
					int nReadByte = 0;
					i = 0;
					while( i < nDataCount )
					{
						nReadByte = zips.read( bufZip, i, nDataCount - i );
						if( nReadByte <= 0 ) break;
						i += nReadByte;
					}

					break;
				}
			}
		}
		catch( IOException ioException )
		{
			ioException.printStackTrace();
			flagRun = 0;
			return -3;
		}
		catch( OutOfMemoryError e )
		{
			e.printStackTrace();
			bufZip = null;
			flagRun = 0;
			return -4;
		}
		finally
		{
			try { zips.close(); } catch( IOException e ) { e.printStackTrace(); }
		}

		if( bufZip != null )
		{
			if( bufZip.length > 0 )
			{
				try
				{
					try
					{
						str = new String( bufZip );
					}
					catch( OutOfMemoryError e )
					{
						e.printStackTrace();
						bufZip = null;
						flagRun = 0;
						return -7;
					}
					String[] stra2 = str.split( ":" );
					
					// date, server check, member count, then 1000 (score, check) pairs
					if( stra2.length == 3 + 2000*1 )
					{
						aStrDate[ game_mode ] = stra2[ 0 ];
						// This stored check now matches the file, so GetWebDate stops downloading
						// the slot once the server reports nothing newer.
						aServer_check[ game_mode ] = CGV.atoi( stra2[ 1 ] );
						aCnt_member[ game_mode ] = CGV.atoi( stra2[ 2 ] );
						_aCntRank[ game_mode ] = 0;
						for( i = 0; i < 1000; i++ )
						{
							k = 3 + i*(2);
							_aaaRank[ game_mode ][ i ][ 0 ] = CGV.atoi( stra2[ k + 0 ] );
							_aaaRank[ game_mode ][ i ][ 1 ] = CGV.atoi( stra2[ k + 1 ] );
							if( _aaaRank[ game_mode ][ i ][ 0 ] > 0 ) _aCntRank[ game_mode ]++;
						}
						// Only a download that passed the field count check is copied to the saved
						// zip that the startup reload reads.
						if( flag == 0 )
						{
							FileInputStream fi = CGV._ac.openFileInput( strFileNameZip );
							if( null != fi )
							{
								// available() is taken as the whole file size for a single read
								// into the reused buffer.
								int nDataCount = fi.available();
								if( nDataCount >= 2 )
								{
									if( bufZip == null || bufZip.length < nDataCount ) bufZip = new byte [ nDataCount ];
									fi.read( bufZip, 0, nDataCount );
									FileOutputStream fo = CGV._ac.openFileOutput( strFileNameZipSave, Context.MODE_PRIVATE );
									if( fo != null )
									{
										fo.write( bufZip, 0, nDataCount );
										fo.close();
									}
								}
							    fi.close();
							}
						}

					}
					else
					{
						flagRun = 0;
						return -6;
					}
				}
				catch( OutOfMemoryError e )
				{
					e.printStackTrace();
					bufZip = null;
					flagRun = 0;
					return -7;
				}
				catch( FileNotFoundException fileNotFoundException )
				{
					fileNotFoundException.printStackTrace();
					flagRun = 0;
					return -8;
				}
				catch( IOException ioException )
				{
					ioException.printStackTrace();
					flagRun = 0;
					return -9;
				}

				// The merge always runs, but the page is flagged for refresh only when this slot
				// is the one on screen.
				UpdateJustData( game_mode );
				if( CGV.gameSelect == game_mode ) isNeedUpdateData = true;
				flagRun = 0;
			}
			else
			{
				flagRun = 0;
				return -5;
			}
		}
		else
		{
			flagRun = 0;
			return -5;
		}
		return 1;
	}

	/**
	 * Writes the fields in the order of the longest format Load accepts: 1 + 3*91 + 1 + 2*91 = 457
	 * fields.
	 */
	static public void Save()
	{
		if( CGV._isTest || CGV._isTestLevel ) return;

		try
		{
			FileOutputStream fos = CGV._ac.openFileOutput( "rankn.txt", Context.MODE_PRIVATE );
			if( fos != null )
			{
				String str = "";
				fos.write( aStrDate[0].getBytes() );
				for( int i = 0; i < 91; i++ )
				{
					str = String.format( ":%d", aServer_check[i] );
					fos.write( str.getBytes() );
				}
				for( int i = 0; i < 91; i++ )
				{
					str = String.format( ":%d", aScorePre[i] );
					fos.write( str.getBytes() );
				}
				for( int i = 0; i < 91; i++ )
				{
					str = String.format( ":%d", aCnt_member[i] );
					fos.write( str.getBytes() );
				}
				str = String.format( ":%d", n_server_check );
				fos.write( str.getBytes() );
				for( int i = 0; i < 91; i++ )
				{
					str = String.format( ":%s", aStrDate[i] );
					fos.write( str.getBytes() );
				}
				for( int i = 0; i < 91; i++ )
				{
					str = String.format( ":%d", aRank[i] );
					fos.write( str.getBytes() );
				}
				fos.close();

			}
		}
		catch( FileNotFoundException fileNotFoundException )
		{
			fileNotFoundException.printStackTrace();
		}
		catch( IOException ioException )
		{
			ioException.printStackTrace();
		}
	}

	/**
	 * Body of the ranking thread: it sleeps 100 ms per pass and acts when ctimeWeb expires. While
	 * flagServerCheck is in (-10, -1] it reloads one saved zip per tick. Otherwise it arms a
	 * five-minute wait and, when not busy, runs a server round.
	 */
	static public void GetWebDate()
	{
		int [] aLoadZip = new int[100]; 
		while( flagRun >= 0 )
		{
			try
			{
				boolean ne = false;
				int i = 0;

				Thread.sleep( 100 );
				if( CGV._isTest || CGV._isTestLevel ) break;

				if( ctimeWeb.Get() == ctimeWeb.GetSetTime() )
				{
					if( -10 < flagServerCheck && flagServerCheck <= -1 )
					{
						// -2 starts a fresh reload pass by clearing the per-slot done marks.
						if( flagServerCheck == -2 )
						{
							flagServerCheck = -3;
							for( i = 0; i < 100; i++ ) aLoadZip[ i ] = 0;
						}
						
						int k = 100;
						
						// The slot on screen is loaded first; after that, the lowest slot not yet
						// marked is chosen, and k stays 100 once all 91 are done.
						if( aLoadZip[ CGV.gameSelect ] != 0 )
						{
							for( i = 0; i < 91; i++ )
							{
								if( aLoadZip[ i ] ==  0 )
								{
									k = i;
									break;
								}
							}
						}
						else
						{
							k = CGV.gameSelect;
						}
						// A failed saved zip falls back to the all-slot zip and sets -100 to force
						// a server query.
						if( k < 91 && LoadZip( 1, k ) <= 0 )
						{
							LoadZip();
							flagServerCheck = -100;
							ctimeWeb.Set( 0, 100 );
						}
						else
						{
							if( k < 100 )
							{
								aLoadZip[ k ] = 1;
								ctimeWeb.Set( 0, 100 );
								// continue skips the server round so the next slot loads after the
								// short timer.
								continue;
							}
							else
							{
								flagServerCheck = -100;
								ctimeWeb.Set( 0, 100 );
							}
						}
					}
					else
					{
						ctimeWeb.Set( 0, 5*60*1000 );
					}
					if( flagRun == 0 )
					{
						flagRun = 1;
						// The pending refresh request is saved in ne and written back after a
						// download or when there is no network.
						ne = isNeedUpdateData;
						isNeedUpdateData = false;

						if( flagRun == 1 )
						{
							ConnectivityManager con = (ConnectivityManager)CGV._con.getSystemService( Context.CONNECTIVITY_SERVICE );
							NetworkInfo wifi = con.getActiveNetworkInfo();
							if( wifi != null && wifi.isAvailable() )
							{
								int n = 0;
								// Finds the first slot whose score rose above a reported one with
								// a rank under 1000, or with a positive score before any token
								// exists; a query is sent if one is found or when -100 forces it.
								for( i = 0; i < 91 && !( aScorePre[ i ] >= 0 && aScorePre[ i ] < aScore[ i ] && aRank[i] < 1000 ) && !(aScore[i] > 0 && n_server_check <= 0); i++ );
								if( i < 91 || flagServerCheck == -100 )
								{
									// The query carries all 91 scores joined by '-', then per-slot
									// flags (2 when a positive score has never been reported, else
									// 0), then the token.
									String str = String.format( "http://www.rank-server.example/game_rank3np.php?gid=%d&sp=0", game_id );
									str = str + String.format( "&s=%d", aScore[ 0 ] );
									for( i = 1; i < 91; i++ )
									{
										str = str + String.format( "-%d", aScore[ i ] );
									}
									int flagNeedAds = 0;
									if( aScore[ 0 ] > 0 && aScorePre[ 0 ] <= 0 ) flagNeedAds = 2;
									str = str + String.format( "&c=%d", flagNeedAds );
									// Starting from the stored checks means no download unless the
									// server reply raises them.
									aServer_check_now[ 0 ] = aServer_check[ 0 ];
									for( i = 1; i < 91; i++ )
									{
										aServer_check_now[ i ] = aServer_check[ i ];
										if( aScore[ i ] > 0 && aScorePre[ i ] <= 0 ) flagNeedAds = 2; else flagNeedAds = 0;
										str = str + String.format( "-%d", flagNeedAds );
									}
									str = str + String.format( "-%d", n_server_check );
									URL url = new URL( str );
									BufferedReader br = new BufferedReader( new InputStreamReader( url.openStream(), "utf-8" ));
									try { str = br.readLine(); } finally { br.close(); }
									String[] stra1 = str.split( ":" );
									// A valid reply is "ok", 91 check numbers and a token. Checks
									// and reported scores are taken only when a token already
									// existed, so the first query just obtains the token.
									if( stra1.length == 1 + 91 + 1 )
									{
										if( stra1[ 0 ].compareTo( "ok" ) == 0 )
										{
											if( n_server_check != 0 )
											{
												n = CGV.atoi( stra1[ stra1.length - 1 ] );
												for( i = 0; i < 91; i++ )
												{
													aServer_check_now[ i ] = CGV.atoi( stra1[ i + 1 ] );
													aScorePre[ i ] = aScore[ i ];
												}
											}
											n_server_check = CGV.atoi( stra1[ stra1.length - 1 ] );
										}
									}
								}
								// Picks the first slot whose reported check exceeds the parsed
								// one; one slot is downloaded per round, and the 1000 timer brings
								// the next round soon after.
								for( i = 0; i < 91 && !(aServer_check_now[ i ] > aServer_check[ i ]); i++ );
								if( i < 91 )
								{
									// Begin Download Data //

									String strFileNameZip = "data3r_%d_%d.zip";
									strFileNameZip = String.format( strFileNameZip, game_id, i );
									String str = "http://www.rank-server.example/game_data/%s";
									str = String.format( str, strFileNameZip );
									InputStream in = new URL( str ).openStream();

									if( in == null )
									{
										isNeedUpdateData = ne;
										continue;
									}
									FileOutputStream fo = null;
									try
									{
										fo = CGV._ac.openFileOutput( strFileNameZip, Context.MODE_PRIVATE );
										byte [] buf = new byte [1024];
										int nBytesRead = 0;
										if( fo != null )
										{
											while( true )
											{
												nBytesRead = in.read( buf );
												if( nBytesRead <= 0 ) break;
												// A full buffer is written whole; a short read
												// writes only the bytes received.
												if( nBytesRead == buf.length ) fo.write( buf ); else fo.write( buf, 0, nBytesRead );
											}
										}
									}
									finally
									{
										try { in.close(); } catch( IOException e ) { e.printStackTrace(); }
										if( fo != null ) fo.close();
									}

									// End Download //
									
									isNeedUpdateData = ne;
									
									// Parses the download and, because flag is 0, keeps a saved
									// copy of it.
									LoadZip( 0, i );
									ctimeWeb.Set( 0, 1000 );
		
								}
							}
							else
							{
								isNeedUpdateData = ne;
							}
						}
						flagRun = 0;
					}
				}
			}
			catch( Exception e )
			{
				// Any failure clears the busy marker so a later tick can retry.
				flagRun = 0;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs GetWebDate until flagRun goes negative.
	 */
	public class ThreadRank extends Thread
	{
		@Override
		public void run()
		{
			GetWebDate();
		}
	}

	/**
	 * Runs in two stages: new data refreshes the date text and page count, then any re-show fills
	 * the 20 rows of the current page from aaaRank.
	 */
	public void UpdateData()
	{
		if( isNeedUpdateData )
		{
			{
				// A stored date of at least 12 characters is shown split 4-2-2 and 2:2; anything
				// shorter shows a placeholder.
				if( aStrDate[ CGV.gameSelect ].length() >= 12 ) txtDate.SetText( String.format( "%s-%s-%s %s:%s", aStrDate[ CGV.gameSelect ].substring( 0, 4 ), aStrDate[ CGV.gameSelect ].substring( 4, 6 ), aStrDate[ CGV.gameSelect ].substring( 6, 8 ), aStrDate[ CGV.gameSelect ].substring( 8, 10 ), aStrDate[ CGV.gameSelect ].substring( 10, 12 ) ) );
				else txtDate.SetText( "Data: --" );
	    		// Pages are (count - 1) / 20 + 1; 45 entries give 3 pages, and 0 entries give 1
	    		// because -1 / 20 truncates to 0.
	    		scrPage.SetCntPoint( ( aCntRank[ CGV.gameSelect ] - 1 ) / 20 + 1 );
			}

    		isNeedUpdateData = false;
    		isNeedReShowData = true;
		}
		if( isNeedReShowData )
		{
			if( flagUserControl == -1 )
			{
				// Unless the user has paged, it jumps to the player's page; rank 45 gives page (45
				// - 1) / 20 = 2.
				if( aRank[ CGV.gameSelect ] > 0 ) scrPage.SetPoint( ( aRank[ CGV.gameSelect ] - 1 ) / 20 );
			}
			int p = scrPage.GetPoint()*20;
			nBarPosSave = scrPage.GetPoint();
    		if( aRank[ CGV.gameSelect ] == 0 ) txfRank.SetText( String.format( "No. --  Level. %d", aScore[ CGV.gameSelect ] ) ); else txfRank.SetText( String.format( "No. %d  -  Level. %d", aRank[ CGV.gameSelect ], aScore[ CGV.gameSelect ] ) );

    		// Both frames are cleared first, so they stay empty when the player's row is on
    		// another page.
    		aTxfRank[ 0 ].SetText( "" );
    		aTxfRank[ 1 ].SetText( "" );
			for( int i = 0; i < 20; i++ )
			{
				if( aaaRank[ CGV.gameSelect ][ p + i ][ 0 ] > 0 )
				{
					// aRank is 1-based, so the row at index p + i holds the player when aRank - 1
					// equals it.
					if( aRank[ CGV.gameSelect ] - 1 == p + i )
					{
						aatxtRank[ i ][ 0 ].SetText( "" );
						aatxtRank[ i ][ 1 ].SetText( "" );
	        			aTxfRank[ 0 ].SetText( String.format( "%d.", p + i + 1 ) );
	        			aTxfRank[ 1 ].SetText( String.format( "%d", aaaRank[ CGV.gameSelect ][ p + i ][ 0 ] ) );
	    				SetChildPos( (CUiBase)aTxfRank[ 0 ], (int)aatxtRank[ i ][ 0 ].m_ptPos.x, (int)aatxtRank[ i ][ 0 ].m_ptPos.y );
	    				SetChildPos( (CUiBase)aTxfRank[ 1 ], (int)aatxtRank[ i ][ 1 ].m_ptPos.x, (int)aatxtRank[ i ][ 1 ].m_ptPos.y );
					}
					else
					{
						aatxtRank[ i ][ 0 ].SetColor( Color.BLACK );
						aatxtRank[ i ][ 1 ].SetColor( Color.BLACK );
						aatxtRank[ i ][ 0 ].SetText( String.format( "%d.", p + i + 1 ) );
						aatxtRank[ i ][ 1 ].SetText( String.format( "%d", aaaRank[ CGV.gameSelect ][ p + i ][ 0 ] ) );
					}
				}
				else
				{
					aatxtRank[ i ][ 0 ].SetColor( Color.BLACK );
					aatxtRank[ i ][ 1 ].SetColor( Color.BLACK );
					aatxtRank[ i ][ 0 ].SetText( String.format( "%d.", p + i + 1 ) );
					aatxtRank[ i ][ 1 ].SetText( "--" );
				}
			}
			// A single page shows 1/1 and sets flag 2 on both arrows; more pages show
			// current/total with flag 0.
			if( ( ( aCntRank[ CGV.gameSelect ] - 1 ) / 20 + 1 <= 1 ) )
			{
        		txtPage.SetText( String.format( "1/1" ) );
				aBtnPage[ 0 ].SetFlag( 2 );
				aBtnPage[ 1 ].SetFlag( 2 );
			}
			else
			{
        		txtPage.SetText( String.format( "%d/%d", p / 20 + 1, ( aCntRank[ CGV.gameSelect ] - 1 ) / 20 + 1 ) );
				aBtnPage[ 0 ].SetFlag( 0 );
				aBtnPage[ 1 ].SetFlag( 0 );
			}
			isNeedReShowData = false;
		}
	}

	/**
	 * A value of 100 or more recomputes all slots; a smaller value recomputes only that slot. Each
	 * score is the sum of sysData.an2[slot*10 + 0..4], so slot 3 uses an2[30..34]. Entries are
	 * copied from _aaaRank until the first score not above the player's, the player is inserted
	 * there, and later entries shift down one. The shift stops at an entry carrying the same
	 * token, which is dropped. For example, 90, 80, 70 (own token), 60 with score 85 gives 90, 85,
	 * 80, 60.
	 */
	static public void UpdateJustData( int nGameSelect )
	{
		if( nGameSelect >= 100 )
		{
			for( int i = 0; i < 91; i++ )
			{
				aScore[ i ] = 0;
				for( int j = 0; j < 5; j++ )
				{
					aScore[ i ] += CGV.sysData.an2[ i*10 + j ];
				}
			}
			for( int i = 0; i < 91; i++ )
			{
				aCntRank[ i ] = _aCntRank[ i ];
				aRank[ i ] = 0;
				for( int j = 0; j < 1000; j++ )
				{
					// Empty tail entries hold 0, so a positive score always finds a place while
					// the list has fewer than 1000 entries.
					if( aRank[ i ] == 0 && aScore[ i ] > 0 && aScore[ i ] >= _aaaRank[ i ][ j ][ 0 ] )
					{
						aRank[ i ] = j + 1;
						aaaRank[ i ][ j ][ 0 ] = aScore[ i ];
						aaaRank[ i ][ j ][ 1 ] = n_server_check;
						for(int k = j; k < 999; k++ )
						{
							if( n_server_check != _aaaRank[ i ][ k ][ 1 ] )
							{
								aaaRank[ i ][ k + 1 ][ 0 ] = _aaaRank[ i ][ k ][ 0 ]; 
								aaaRank[ i ][ k + 1 ][ 1 ] = _aaaRank[ i ][ k ][ 1 ];
							}
							else
							{
								for(int x = k + 1; x < 1000; x++ )
								{
									aaaRank[ i ][ x ][ 0 ] = _aaaRank[ i ][ x ][ 0 ]; 
									aaaRank[ i ][ x ][ 1 ] = _aaaRank[ i ][ x ][ 1 ];
								}
								break;
							}
						}
						break;
					}
					aaaRank[ i ][ j ][ 0 ] = _aaaRank[ i ][ j ][ 0 ];
					aaaRank[ i ][ j ][ 1 ] = _aaaRank[ i ][ j ][ 1 ];
				}
				// A score below a full list of 1000 gets an estimate: with a 1000th score of 500,
				// a score of 400 and 5000 members, dt = 0.2 and the rank is 800 + 1000 = 1800.
				if( aScore[ i ] > 0 && aRank[ i ] == 0 )
				{
					if( aCntRank[ i ] >= 1000 )
					{
						// estimate the rank beyond the top 1000 from the 1000th score
						int j = 999;
						int x = aaaRank[ i ][ j ][ 0 ];
						double dt = (double)( x - aScore[ i ] ) / x;
						aRank[ i ] = (int)( ( aCnt_member[ i ] - 1000) * dt ) + 1000;
					}
				}
			}
		}
		else
		{
			int i = nGameSelect;
			aScore[ i ] = 0;
			for( int j = 0; j < 5; j++ )
			{
				aScore[ i ] += CGV.sysData.an2[ i*10 + j ];
			}
			int j = nGameSelect;
			aCntRank[ j ] = _aCntRank[ j ];
			aRank[ j ] = 0;
			for( i = 0; i < 1000; i++ )
			{
				if( aRank[ j ] == 0 && aScore[ j ] > 0 && aScore[ j ] >= _aaaRank[ j ][ i ][ 0 ] )
				{
					aRank[ j ] = i + 1;
					aaaRank[ j ][ i ][ 0 ] = aScore[ j ];
					aaaRank[ j ][ i ][ 1 ] = n_server_check;
					for(int k = i; k < 999; k++ )
					{
						if( n_server_check != _aaaRank[ j ][ k ][ 1 ] )
						{
							aaaRank[ j ][ k + 1 ][ 0 ] = _aaaRank[ j ][ k ][ 0 ]; 
							aaaRank[ j ][ k + 1 ][ 1 ] = _aaaRank[ j ][ k ][ 1 ];
						}
						else
						{
							for(int x = k + 1; x < 1000; x++ )
							{
								aaaRank[ j ][ x ][ 0 ] = _aaaRank[ j ][ x ][ 0 ]; 
								aaaRank[ j ][ x ][ 1 ] = _aaaRank[ j ][ x ][ 1 ];
							}
							break;
						}
					}
					break;
				}
				aaaRank[ j ][ i ][ 0 ] = _aaaRank[ j ][ i ][ 0 ];
				aaaRank[ j ][ i ][ 1 ] = _aaaRank[ j ][ i ][ 1 ];
			}
			if( aScore[ j ] > 0 && aRank[ j ] == 0 )
			{
				if( aCntRank[ j ] >= 1000 )
				{
					i = 999;
					int x = aaaRank[ j ][ i ][ 0 ];
					double dt = (double)( x - aScore[ j ] ) / x;
					aRank[ j ] = (int)( ( aCnt_member[ j ] - 1000) * dt ) + 1000;
				}
			}
		}
		// Ranks and scores are saved after every merge.
		Save();
	}

	/**
	 * Moving the scroll bar or pressing an arrow marks the page for re-show and stops the jump to
	 * the player's page. The arrows wrap around, so with 3 pages, left from page 0 goes to page 2.
	 */
	@Override
	public void OnMessage( Point pt, int type, int pointer, int key )
	{
		super.OnMessage( pt, type, pointer, key );
		
		if( nBarPosSave != scrPage.GetPoint() )
		{
			isNeedReShowData = true;
			flagUserControl = 1;
		}
		else if( CGV.IsMouseUp( aBtnPage[ 0 ] ) )
		{

			scrPage.SetPoint( scrPage.GetPoint() == 0 ? scrPage.m_cntPoint - 1 : scrPage.GetPoint() - 1 );
			isNeedReShowData = true;
			flagUserControl = 1;
		}
		else if( CGV.IsMouseUp( aBtnPage[ 1 ] ) )
		{
			scrPage.SetPoint( scrPage.GetPoint() == scrPage.m_cntPoint - 1 ? 0 : scrPage.GetPoint() + 1 );
			isNeedReShowData = true;
			flagUserControl = 1;
		}
	}

	@Override
	public void SetEnable( boolean isEnable )
	{
		// Enabling the screen resets paging so the player's page is shown again. Slot 0 takes
		// title image 90 and any other slot takes slot - 1.
		if( isEnable == true )
		{
			flagUserControl = -1;
			isNeedUpdateData = true;
			UpdateData();
			m_picGame.SetBmp( CGameTitle.m_anTitleGame[ CGV.gameSelect == 0 ? 90 : (CGV.gameSelect - 1) ] );
		}
		super.SetEnable( isEnable );
	}

	@Override
	public void OnBack()
	{
		super.OnBack();
		CGV.SetFlagUiNext( 5 );
	}

	/**
	 * Catches scroll-bar drags between messages; UpdateData runs on every paint but does work only
	 * when a flag is set.
	 */
	@Override
	public void OnPaint( Point pt )
	{
		if( nBarPosSave != scrPage.GetPoint() ) isNeedReShowData = true;
		UpdateData();
		super.OnPaint( pt );
	}
}
