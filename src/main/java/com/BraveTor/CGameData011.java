/*
 * Generates and holds boards for a tile-toggling puzzle on a grid of at most 6 columns by 8 rows.
 * Each non-empty cell holds a pattern type, with 100 added when the cell is lit. A table-driven
 * pseudo-random generator, seeded by SetRandSeed and drawn from by Rand, feeds GetData. GetData
 * fills the inner CWater board from a template array, may mirror it, redraws pieces that reach too
 * few cells, lights everything and then scrambles it with random taps. CWater.tap toggles the
 * cells a pattern covers; that set depends only on the type, so tapping the same cell twice
 * restores the board. The finished board is copied into m_aaData, and GetBmp and IsLightAll serve
 * drawing and the all-lit check.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameData011
{
	/**
	 * Both tables must exist before SetRandSeed(0) runs, because seeding writes into them. The
	 * first shuffle therefore depends on CGV.gameSelect and CGV.levelSelect as they stand when the
	 * object is built.
	 */
	public CGameData011()
	{
		m_nSeed = 0;

		// 0xFFFFFFFF is -1 as an int, so the first Rand call increments it to 0 and reads the
		// first entry.
		idx256 = 0xFFFFFFFF;
		ar256  = new int[256];
		ar256_10 = new int[256];
		SetRandSeed( 0 );

		m_wSquare = m_hSquare = 0;
		maxFloor = 8;
		// Last accepted board, indexed [row][column], with the same 8 by 6 shape as CWater.aaData.
		m_aaData = new int[maxFloor][6];
		cwater = new CWater();
		m_nSimpleLevel = 0;
		m_wArea = m_hArea = 0;
	}

	////////////////////////////////////////////////////////////
	// 功能: 设置随机种子
	// 参数: iSeed - 随机种子
	////////////////////////////////////////////////////////////
	public void SetRandSeed( int iSeed )
	{
		_SetRandSeed( iSeed, true );
	}
	/**
	 * With bNewSeed true both tables are rebuilt from iSeed; with false the current tables are
	 * kept and m_nSeed is advanced by one. In both cases the tables are then shuffled again. Every
	 * step only swaps entries, so both arrays stay permutations of 0..255.
	 */
	public void _SetRandSeed( int iSeed, boolean bNewSeed )
	{
		if( bNewSeed )
		{		
			iSeed = Math.abs( iSeed );

			// Game 0 lays out a rising rotation, so seed 3 gives 3,4,...,255,0,1,2. Other games
			// first add levelSelect*1473 and lay out a falling rotation: seed 3 gives
			// 3,2,1,0,255,..., since (256-i+3)%256.
			if( CGV.gameSelect==0 ){
				for( int i=0; i<256; i++ ) { ar256[i]=(i+iSeed)%256; ar256_10[i] = (i+iSeed)%256; }
			}else{
				iSeed = iSeed + CGV.levelSelect * 1473;
				for( int i=0; i<256; i++ ) { ar256[i]=(256-i+iSeed)%256; ar256_10[i] = (256-i+iSeed)%256; }
			}
		}

		// m_nSeed stays within 0..0x7FFFFF; a reseed without a new seed moves it to m_nSeed+1,
		// wrapping to 0 past 0x7FFFFF.
		m_nSeed = (true==bNewSeed ? Math.abs(iSeed) : m_nSeed+1) % 0x800000;

		int r = 0;
		// Each pass swaps position i of ar256 with a position r, which is derived from the
		// previous r, from i and from the current entry. It then does the same for ar256_10 with
		// other moduli and offset 2. The second swap index uses ar256[i] after the first swap, so
		// the two tables are shuffled differently but in step.
		for( int i=0; i<256; i++ )
		{
			// 奇偶判断用交换前的 r
			int step = i + (r + r%73) + r%13;

			r = Math.abs( step + (r%2==0 ? ar256[i] + m_nSeed + 1 : (ar256[i]+1) * m_nSeed) ) % 256;
			int a = ar256[i]; ar256[i]=ar256[r]; ar256[r]=a;

			step = i + (r + r%93) + r%11;

			r = Math.abs( step + (r%2==0 ? ar256[i] + m_nSeed + 2 : (ar256[i]+2) * m_nSeed) ) % 256;
			a = ar256_10[i]; ar256_10[i]=ar256_10[r]; ar256_10[r]=a;
		}
		// Resets the read position so that the next Rand starts at entry 0 of the reshuffled
		// tables.
		idx256 = 0xFFFFFFFF;
	}

	////////////////////////////////////////////////////////////
	// 功能: 取随机数
	// 参数: nMax - 随机数最大范围limit< 65536
	// 返回: 随机整数(0~nMax-1)
	////////////////////////////////////////////////////////////
	public int Rand( int nMax )
	{	
		// Once all 256 entries have been read, the tables are reshuffled before the next draw, and
		// reading resumes at index 0 of the new arrangement.
		if( 255==idx256 ) _SetRandSeed( ar256[255] + ar256_10[255]*256 + ar256[254]*256*256, false );

		idx256++;
		// Below 256 a single entry mod nMax is returned. Otherwise the two tables form a value
		// entry + entry_10*256 in 0..65535; for example 7 and 2 give 519, which returns 219 when
		// nMax is 300. nMax must be positive, because zero makes % throw ArithmeticException.
		return (nMax<256 ? Math.abs( ar256[idx256] ) % nMax : (Math.abs( ar256[idx256] ) + Math.abs(ar256_10[idx256])*256) % nMax);
	}
	/**
	 * Reads only ar256, so its results never exceed 255 whatever nMax is. It shares idx256 with
	 * Rand, so calls to either advance the same sequence.
	 */
	public int _Rand( int nMax )
	{	
		if( 255==idx256 ) _SetRandSeed( ar256[idx256], false );
		idx256++;
		return ar256[idx256]%nMax;
	}

	/**
	 * Seed mixed into every shuffle, kept below 0x800000.
	 */
	int m_nSeed;
	/**
	 * Index of the last entry handed out: -1 means none yet, and 255 triggers a reshuffle.
	 */
	int idx256;
	/**
	 * ar256 alone gives values under 256; ar256_10 at the same index supplies the high byte for
	 * larger ranges.
	 */
	int[]	ar256;
	int[]	ar256_10;

    //------------------
    int m_wSquare; // 方格的宽
    int m_hSquare; // 方格的高
    int[][] m_aaData;
    int maxFloor;

    ////////////////////////////////////////////////////////////
    // 水管类
    ////////////////////////////////////////////////////////////
    public class CWater
    {
        /**
         * isBmpSet is a per-instance field that starts false, so every new CWater loads its own
         * bitmaps. Indices 0..10 hold the unlit images and 20..30 the lit ones, matching GetBmp's
         * +20 offset. The nine Points that tap reuses are created in the same branch, so tap
         * depends on this constructor.
         */
        public CWater()
        {
            aaData = new int[8][6];
            if( !isBmpSet )
            {
                isBmpSet = true;
                abmp[0] = ImageHW.GetBmp(R.drawable.pl_d0);
                abmp[1] = ImageHW.GetBmp(R.drawable.pl_d1);
                abmp[2] = ImageHW.GetBmp(R.drawable.pl_d2);
                abmp[3] = ImageHW.GetBmp(R.drawable.pl_d3);
                abmp[4] = ImageHW.GetBmp(R.drawable.pl_d4);
                abmp[5] = ImageHW.GetBmp(R.drawable.pl_d5);
                abmp[6] = ImageHW.GetBmp(R.drawable.pl_d6);
                abmp[7] = ImageHW.GetBmp(R.drawable.pl_d7);
                abmp[8] = ImageHW.GetBmp(R.drawable.pl_d8);
                abmp[9] = ImageHW.GetBmp(R.drawable.pl_d9);
                abmp[10] = ImageHW.GetBmp(R.drawable.pl_d10);
                abmp[20] = ImageHW.GetBmp(R.drawable.pl_l0);
                abmp[21] = ImageHW.GetBmp(R.drawable.pl_l1);
                abmp[22] = ImageHW.GetBmp(R.drawable.pl_l2);
                abmp[23] = ImageHW.GetBmp(R.drawable.pl_l3);
                abmp[24] = ImageHW.GetBmp(R.drawable.pl_l4);
                abmp[25] = ImageHW.GetBmp(R.drawable.pl_l5);
                abmp[26] = ImageHW.GetBmp(R.drawable.pl_l6);
                abmp[27] = ImageHW.GetBmp(R.drawable.pl_l7);
                abmp[28] = ImageHW.GetBmp(R.drawable.pl_l8);
                abmp[29] = ImageHW.GetBmp(R.drawable.pl_l9);
                abmp[30] = ImageHW.GetBmp(R.drawable.pl_l10);

                for( int i=0; i<9; i++ ) aaptTrans[i] = new Point();
            }
        }

        ////////////////////////////////////////////////////////////
        // 成员数据
        // 水管内容
        // -1:无  0:十字  1:斜角  2:九宫  3~6:半周(五格)
        // 7:整列  8:整行  9~10:斜线
        // 100+:点亮的
        int[][] aaData;
        
        // 变形位置
        Point[] aaptTrans = new Point[9];

        // 图象指针
        Bitmap[] abmp = new Bitmap[40];
        boolean isBmpSet; // 图象指针是否已设置

        ////////////////////////////////////////////////////////////
        // 功能: 切换水管坐标周围的亮灭
        // 参数: x, y 坐标
        // 返回: 实际切换的个数
        public int tap( int x, int y )
        {
            // Clearing all nine slots first leaves unused slots at (-1,-1), which the bounds check
            // below skips. x and y must lie inside the board, or indexing aaData throws.
            for( int i=0; i<9; i++ ) aaptTrans[i].set( -1, -1 );

            // 按各种情况判断出 aaptTrans[i]数据
            switch( aaData[y][x] % 100 )
            {
            // The switch above strips the lit flag with % 100, so lit and unlit cells cover the
            // same set. An empty cell (-1 % 100 is -1 in Java) falls to default, sets no point and
            // makes tap return 0.
            case 0: // 十字
                aaptTrans[0].set( x-1, y ); // x-1 左
                aaptTrans[1].set( x, y-1 ); // y-1 上
                aaptTrans[2].set( x+1, y ); // x+1 右
                aaptTrans[3].set( x, y+1 ); // y+1 下
                aaptTrans[8].set( x, y );
                break;
            case 1: // 斜角
            	aaptTrans[0].set( x-1, y-1 ); //(左上)
            	aaptTrans[1].set( x+1, y-1 ); //(右上)
            	aaptTrans[2].set( x+1, y+1 );//(右下)
            	aaptTrans[3].set( x-1, y+1 );//(左下)
            	aaptTrans[8].set( x, y );
            	break;
            case 2: // 九宫
                aaptTrans[0].set( x-1, y ); // x-1 左
                aaptTrans[1].set( x, y-1 ); // y-1 上
                aaptTrans[2].set( x+1, y ); // x+1 右
                aaptTrans[3].set( x, y+1 ); // y+1 下
                aaptTrans[4].set( x-1, y-1 );
                aaptTrans[5].set( x+1, y-1 );
                aaptTrans[6].set( x+1, y+1 );
                aaptTrans[7].set( x-1, y+1 );
                aaptTrans[8].set( x, y );
                break;
            case 3: // 上半
                aaptTrans[0].set( x-1, y+0 ); // x-1 左
                aaptTrans[1].set( x-1, y-1 );
                aaptTrans[2].set( x+0, y-1 ); // y-1 上
                aaptTrans[3].set( x+1, y-1 );
                aaptTrans[4].set( x+1, y+0 ); // x+1 右
                aaptTrans[8].set( x, y );
                break;
            case 4: // 左半
                aaptTrans[0].set( x+0, y+1 ); // y+1 下
                aaptTrans[1].set( x-1, y+1 );
                aaptTrans[2].set( x-1, y+0 ); // x-1 左
                aaptTrans[3].set( x-1, y-1 );
                aaptTrans[4].set( x+0, y-1 ); // y-1 上
                aaptTrans[8].set( x, y );
                break;
            case 5: // 下半
                aaptTrans[0].set( x-1, y+0 ); // x-1 左
                aaptTrans[1].set( x-1, y+1 );
                aaptTrans[2].set( x+0, y+1 ); // y+1 下
                aaptTrans[3].set( x+1, y+1 );
                aaptTrans[4].set( x+1, y+0 ); // x+1 右
                aaptTrans[8].set( x, y );
                break;
            case 6: // 右半
                aaptTrans[0].set( x+0, y+1 ); // y+1 下
                aaptTrans[1].set( x+1, y+1 );
                aaptTrans[2].set( x+1, y+0 ); // x+1 右
                aaptTrans[3].set( x+1, y-1 );
                aaptTrans[4].set( x+0, y-1 ); // y-1 上
                aaptTrans[8].set( x, y );
                break;
            case 7: // 竖向整列
                // Covers all 8 rows of column x, including (x, y) itself.
                for( int i=0; i<8; i++ ) aaptTrans[i].set( x, i );
                break;
            case 8: // 横向整行
                // Covers all 6 columns of row y.
                for( int i=0; i<6; i++ ) aaptTrans[i].set( i, y );
                break;
            // Anti-diagonal with x+y constant; at i=5-x the point is (x, y). From (0,0) only i=5
            // lands on the board, so tap returns 1.
            case 9: // 斜线
            	// b=y-ax
                for( int i=0; i<6; i++ ) aaptTrans[i].set( 5-i, y-(5-x)+i );
                break;
            // Main diagonal with y-x constant. From (2,3) it covers
            // (0,1),(1,2),(2,3),(3,4),(4,5),(5,6): six cells if none are empty.
            case 10: // 斜线
            	// b=y-ax
                for( int i=0; i<6; i++ ) aaptTrans[i].set( i, y-x+i );
                break;
            default:
                break;
            }

            // 切换各格的亮灭
            int cntTap = 0;
            // Points off the fixed 6 by 8 board and empty cells are skipped, so the count can be
            // lower than the number of points the pattern produced.
            for( int i=0; i<9; i++ )
            {
                int x1 = aaptTrans[i].x;
                int y1 = aaptTrans[i].y;

                // 坐标判断
                if( !(x1>=0&&5>=x1) || !(y1>=0&&7>=y1) ) continue;

                // 空值不处理
                if( aaData[y1][x1] < 0 ) continue;

                // A lit 105 drops to 5 and an unlit 5 becomes 105. The type in the low two digits
                // never changes, so a second tap on the same cell covers the same set and undoes
                // the first.
                aaData[y1][x1] = (aaData[y1][x1]/100>0 ? aaData[y1][x1]%100 : aaData[y1][x1]+100);
                cntTap++;
            }

            return cntTap;
        }

        ////////////////////////////////////////////////////////////
        // 功能: 该位置单元官的位图
        // 参数: x, y 坐标
        // 返回: 位图指针,空值为null
        public Bitmap GetBmp( int x, int y )
        {
            // An empty cell gives null; a lit 107 maps to abmp[27] and an unlit 7 maps to abmp[7].
            Bitmap bmp = null;

            if( aaData[y][x] >= 0 )
            {
                if( aaData[y][x] >= 100 ) { bmp = abmp[aaData[y][x] % 100 + 20]; } // +20 点亮的
                else { bmp = abmp[aaData[y][x] % 100];     }
            }

            return bmp;
        }

        ////////////////////////////////////////////////////////////
        // 功能: 判断否全亮
        // 返回: true 全部点亮
        //       false 否则
        public boolean IsLightAll()
        {
            // Scans the full 8 by 6 board, whatever area is in use. Empty cells are ignored, so a
            // board with no pieces counts as all lit.
            boolean isDark = false;
            for( int y=0; y<8; y++ ) for( int x=0; x<6; x++ )
            {
                if( aaData[y][x] < 0 ) continue;
                if( aaData[y][x]/100 == 0 ) 
                {
                    isDark = true; 
                    // Setting y to 8 together with break ends both loops at the first dark cell.
                    y = 8; 
                    break;
                }
            }

            return (true==isDark ? false : true);
        }
    }
    /**
     * Working board that GetData fills and checks. GetData copies only its w by h area into
     * m_aaData.
     */
    CWater cwater; // 水

    ////////////////////////////////////////////////////////////
    // 取得数据
    // 参数: w 宽
    //       h 高
    //       aTop 水管类型数组
    //       cntTap 点亮个数
    //       s 类型 0:原点 1:Y轴 2:X轴 3:中
    ////////////////////////////////////////////////////////////
    public void GetData( int w, int h, int[] aTop, int cntTap, int s )
    {
        // w must not exceed 6 and h must not exceed 8, the sizes of cwater.aaData.
        m_wArea = w;
        m_hArea = h;
        m_nSimpleLevel = 0;

        // 模板的数量
        int cntArray = aTop.length;

        // 设置画面
        for( int y=0; y<cwater.aaData.length; y++ )
        {
            // The whole board is emptied first, so cells outside w by h stay -1 and are skipped by
            // tap and IsLightAll.
            for( int x=0; x<6; x++ )
            {
                cwater.aaData[y][x] = -1;
            }
        }

        // Each pass builds a whole candidate board. A failed check restarts the pass with
        // continue, and the loop ends only when a board passes every check.
        boolean isLoop = true;
        while( isLoop )
        {
            for( int y=0; y<h; y++ )
            {
                for( int x=0; x<w; x++ )
                {
                    // 设置模型的水管
                    cwater.aaData[y][x] = aTop[Rand(cntArray)];

                    // 取得水管的模型
                    if( cwater.aaData[y][x] < 0 ) continue;
                    // Template value 3 means any half-ring and becomes 3..6; value 4 means any
                    // line and becomes 7..10. Other values are kept, and negative ones leave the
                    // cell empty.
                    if( cwater.aaData[y][x] == 3 ) cwater.aaData[y][x] = Rand(4)+3;
                    else if( cwater.aaData[y][x] == 4 ) cwater.aaData[y][x] = Rand(4)+7;
                }
            }
            // s 1 copies the top half of the rows onto the bottom half, row y from row h-1-y. It
            // swaps half-rings 3 and 5 and diagonals 9 and 10, so the copies point the mirrored
            // way.
            if( 1==s ) // X
            {
                for( int y=h/2; y<h; y++ )
                {
                    for( int x=0; x<w; x++ )
                    {
                        cwater.aaData[y][x] = cwater.aaData[h-1-y][x];

                        // 镜像后修改对应内容
                        if(3==cwater.aaData[y][x]) cwater.aaData[y][x]=5;
                        else if(5==cwater.aaData[y][x]) cwater.aaData[y][x]=3;
                        else if(9==cwater.aaData[y][x]) cwater.aaData[y][x]=10;
                        else if(10==cwater.aaData[y][x]) cwater.aaData[y][x]=9;
                    }
                }
                // With odd h the middle row is copied onto itself. Half-rings 3 and 5 there become
                // 0, and diagonals become value minus 2 (7 or 8), because those pieces are not
                // symmetric about that row.
                if( h/2*2 != h ){
                    for( int x=0, y=h/2; x<w; x++ ){
                        if( cwater.aaData[y][x]==3 || cwater.aaData[y][x]==5 ) cwater.aaData[y][x]=0;
                        if( cwater.aaData[y][x]==9 || cwater.aaData[y][x]==10) cwater.aaData[y][x]=cwater.aaData[y][x]-2;
                    }
                }
            }
            else if( 2==s ) // Y
            {
                // s 2 mirrors across columns, column x from column w-1-x, swapping half-rings 4
                // and 6 and the diagonals. With odd w the middle column gets the same clean-up.
                for( int y=0; y<h; y++ )
                {
                    for( int x=w/2; x<w; x++ )
                    {
                        cwater.aaData[y][x] = cwater.aaData[y][w-1-x];

                        // 镜像后修改对应内容
                        if(4==cwater.aaData[y][x]) cwater.aaData[y][x]=6;
                        else if(6==cwater.aaData[y][x]) cwater.aaData[y][x]=4;
                        else if(9==cwater.aaData[y][x]) cwater.aaData[y][x]=10;
                        else if(10==cwater.aaData[y][x]) cwater.aaData[y][x]=9;
                    }
                }
                if( w/2*2 != w ){
                    for( int y=0, x=w/2; y<h; y++ ){
                        if( cwater.aaData[y][x]==4 || cwater.aaData[y][x]==6 ) cwater.aaData[y][x]=0;
                        if( cwater.aaData[y][x]==9 || cwater.aaData[y][x]==10) cwater.aaData[y][x]=cwater.aaData[y][x]-2;
                    }
                }
            }
            else if( 3==s ) // ～
            {
                // s 3 applies the row mirror and then the column mirror, giving a board symmetric
                // about both axes.
                for( int y=h/2; y<h; y++ )
                {
                    for( int x=0; x<w; x++ )
                    {
                        cwater.aaData[y][x] = cwater.aaData[h-1-y][x];

                        // 镜像后修改对应内容
                        if(3==cwater.aaData[y][x]) cwater.aaData[y][x]=5;
                        else if(5==cwater.aaData[y][x]) cwater.aaData[y][x]=3;
                        else if(9==cwater.aaData[y][x]) cwater.aaData[y][x]=10;
                        else if(10==cwater.aaData[y][x]) cwater.aaData[y][x]=9;
                    }
                }
                if( h/2*2 != h ){
                    for( int x=0, y=h/2; x<w; x++ ){
                        if( cwater.aaData[y][x]==3 || cwater.aaData[y][x]==5 ) cwater.aaData[y][x]=0;
                        if( cwater.aaData[y][x]==9 || cwater.aaData[y][x]==10) cwater.aaData[y][x]=cwater.aaData[y][x]-2;
                    }
                }

                for( int y=0; y<h; y++ )
                {
                    for( int x=w/2; x<w; x++ )
                    {
                        cwater.aaData[y][x] = cwater.aaData[y][w-1-x];

                        // 镜像后修改对应内容
                        if(4==cwater.aaData[y][x]) cwater.aaData[y][x]=6;
                        else if(6==cwater.aaData[y][x]) cwater.aaData[y][x]=4;
                        else if(9==cwater.aaData[y][x]) cwater.aaData[y][x]=10;
                        else if(10==cwater.aaData[y][x]) cwater.aaData[y][x]=9;
                    }
                }
                if( w/2*2 != w ){
                    for( int y=0, x=w/2; y<h; y++ ){
                        if( cwater.aaData[y][x]==4 || cwater.aaData[y][x]==6 ) cwater.aaData[y][x]=0;
                        if( cwater.aaData[y][x]==9 || cwater.aaData[y][x]==10) cwater.aaData[y][x]=cwater.aaData[y][x]-2;
                    }
                }
            }

            // 连续3次需重设时重新生成
            int cntLonger = 0;
            // Checks every cell by tapping it. Those taps toggle cells, but the lighting step
            // below makes every piece lit anyway. cntLonger counts redraws in a row, and empty
            // cells neither raise nor reset it.
            for( int y=0; y<h; y++ )
            {
                for( int x=0; x<w; x++ )
                {
                    // A type 0..2 piece that toggles only itself (n is 1), such as a corner piece
                    // whose four diagonal neighbours are all empty or off the board, is redrawn.
                    boolean isNeedRe = false;

                    // 当前单元格存储的水管信息
                    int n = cwater.tap( x, y );

                    // 按模型进行判断
                    if( cwater.aaData[y][x] < 0 ) continue;

                    // 单通判断
                    if( 1==n && cwater.aaData[y][x]%100 < 3 ) isNeedRe = true;

                    // 半周判断
                    if( 3<=cwater.aaData[y][x]%100 && cwater.aaData[y][x]%100<=6 )
                    {
                        // 切换数不足时,重新选择方向
                        if( n <= 2 )
                        {
                            // Tries up to three random half-ring directions, then up to three more
                            // by stepping 3->4->5->6->3. i ends at 3 only if every try left n at 2
                            // or less, and then the cell is redrawn.
                            int i=0;
                            for( i=0; i<3; i++ )
                            {
                                cwater.aaData[y][x] = Rand(4)+3;
                                n = cwater.tap( x, y );
                                if( n > 2 ) break;
                            }
                            if( i >= 3 ) // 尝试3次
                            {
                                for( i=0; i<3; i++ )
                                {
                                	// Stepping keeps the lit flag: 106 becomes 103 and 4 becomes
                                	// 5.
                                	cwater.aaData[y][x] = (cwater.aaData[y][x]%100+1<=6? cwater.aaData[y][x]+1 : cwater.aaData[y][x]+1-4);
                                	n = cwater.tap( x, y );
                                	if( n > 2 ) break;
                                }
                            }
                            if( i >= 3 ) isNeedRe = true; // 尝试3次
                        }
                    }

                    // 直线判断
                    if( 7<=cwater.aaData[y][x]%100 && cwater.aaData[y][x]%100<=10 )
                    {
                        if( n <= 2 ) // 切换数不足时
                        {
                            // Lines get the same two rounds of three tries over 7..10, stepping 10
                            // back to 7.
                            int i=0;
                            for( i=0; i<3; i++ )
                            {
                                cwater.aaData[y][x] = Rand(4)+7;
                                n = cwater.tap( x, y );
                                if( n > 2 ) break;
                            }
                            if( i >= 3 ) // 尝试3次
                            {
                                for( i=0; i<3; i++ )
                                {
                                	cwater.aaData[y][x] = (cwater.aaData[y][x]%100+1<=10? cwater.aaData[y][x]+1 : cwater.aaData[y][x]+1-4);;
                                	n = cwater.tap( x, y );
                                	if( n > 2 ) break;
                                }
                            }
                            if( i >= 3 ) isNeedRe = true; // 尝试3次
                        }
                    }

                    // 修改位置
                    if( isNeedRe )
                    {
                        cntLonger++;
                        // This break leaves only the column loop; the checks after each loop pass
                        // it outward until the board is restarted.
                        if( cntLonger >= 3 ) break;

                        // 重新设置水管
                        while( true )
                        {
                            // Draws until the template gives a non-negative value, so a redraw
                            // never leaves the cell empty. aTop must hold at least one such value,
                            // or this loop never ends.
                            cwater.aaData[y][x] = aTop[Rand(cntArray)];

                            if( cwater.aaData[y][x] < 0 ) continue;

                            if( cwater.aaData[y][x] == 3 )
                                cwater.aaData[y][x] = Rand(4)+3;
                            else if( cwater.aaData[y][x] == 4 )
                                cwater.aaData[y][x] = Rand(4)+7;
                            break;
                        }
                        // x-- makes the for loop revisit this cell, so the redrawn piece is
                        // checked again.
                        x--;
                    }
                    else cntLonger = 0;
                }
                if( cntLonger >= 3 ) break;
            }
            // Three redraws in a row discard this board and start a new random one.
            if( cntLonger >= 3 ) continue;

            // 全部点亮
            for( int y=0; y<h; y++ )
            {
                for( int x=0; x<w; x++ )
                {
                    // Lights every piece, whatever the check taps left behind.
                    if( cwater.aaData[y][x] >= 0 )
                        cwater.aaData[y][x] = cwater.aaData[y][x] % 100 + 100;
                }
            }

            // Scrambles the lit board with cntTap random taps, each mirrored like the layout for s
            // 1..3. Only a repeat of the cell drawn just before is redrawn, since those two taps
            // would cancel; repeats further apart are allowed.
            int cellBefore = -1;
            for( int i=0; i<cntTap; i++ )
            {
                int n = Rand( w*h );

            	if( cellBefore == n ) { i--; continue; }
            	else                  { cellBefore = n; }

                // Turns a cell number into coordinates: with w 5, n 13 gives column 3, row 2.
                int x = n % w;
                int y = n / w;

                // 点亮
                cwater.tap( x, y );
                // On a middle row or column a mirror image can be the tapped cell itself, and
                // those two taps then cancel.
                if( 1==s )      { int y1=h-y-1; cwater.tap( x, y1 ); }
                else if( 2==s ) { int x1=w-x-1; cwater.tap( x1, y ); }
                else if( 3==s ) { int x1=w-x-1; int y1=h-y-1; cwater.tap( x, y1 ); cwater.tap( x1, y ); cwater.tap( x1, y1 ); }
            }

            // Tap other 2
	        if( cntTap > 10 ) for( int i=0; i<2; i++ )
	        {
	            // With more than 10 taps, two extra taps are added that are not mirrored and have
	            // no repeat check. If all taps cancel out and the board is fully lit again, the
	            // board is regenerated.
	            int n = Rand( w*h );
	
	            int x = n % w;
	            int y = n / w;
	
	            // 点亮
	            cwater.tap( x, y );
	        }

            // 全亮时重新生成
            if( cwater.IsLightAll() ) continue;


            // 复制数据
            for( int y=0; y<h; y++ ) for( int x=0; x<w; x++ )
            	m_aaData[y][x] = cwater.aaData[y][x];

            // ループを出る
            isLoop = false;
        }
    }

    /**
     * Area size recorded by the last GetData call.
     */
    int m_wArea;
    int m_hArea;
    /**
     * Reset to 0 by every GetData call.
     */
    int m_nSimpleLevel;
}
