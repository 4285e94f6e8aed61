/*
 * Generates a random puzzle board on which numbered water pipes grow across a grid of cells. A
 * seeded generator shuffles two 256-entry tables, and Rand reads them in order, reshuffling when
 * they run out. GetData places one start cell per pipe, then keeps extending every pipe in random
 * straight runs into empty cells until no pipe can move. It rebuilds the whole board when too many
 * pipes stay short.
 */
package com.BraveTor;

import android.graphics.Point;

public class CGameData015 {
    /**
     * One pipe's path: aptLink holds its cell coordinates in growth order and cntLink counts the
     * used slots. The 88 slots match the 11 by 8 data grid, so a pipe filling every cell still
     * fits.
     */
    public class CWater{
        Point[] aptLink;
        int cntLink;
        Point ptLast;
        int[] aColorWater;

        public CWater(){
            aptLink = new Point[88];
            for(int i=0; i<aptLink.length; i++)
                aptLink[i] = new Point();
            cntLink = 0;
            ptLast = new Point();
            aColorWater = new int[10];
            for(int i=0; i<10; i++)
                aColorWater[i] = i;
        }
    }

    int maxFloor = 11;
    int maxColor = 10;

    // 解析データ
    int m_nSimpleLevel;
    int m_cntColor;
    int m_wArea, m_hArea;
    CWater[] m_aWater = new CWater[maxColor];
    /**
     * Every component is -1 on an empty cell. At a start cell component 0 is 4. Component 2 is the
     * owning pipe's index, and a value of 0 or more marks the cell as taken.
     */
    int[][][] m_aaaData = new int[maxFloor][8][3]; // [Y][X][0=0..4 1=0..4 2=ウォーター番号] 空きは-1
    int m_wSquare, m_hSquare;
    int m_cntBomb;
    int m_cntSweetArea;

    public CGameData015(){
        m_nSeed = 0;
        idx256 = -1;
        ar256 = new int[256];
        ar256_10 = new int[256];

        m_nSimpleLevel = 0;
        m_cntColor = 0;
        m_wArea = m_hArea = 0;
        m_wSquare = m_hSquare = 0;
        m_cntBomb = 0;
        m_cntSweetArea = 0;

        for(int i=0; i<m_aWater.length; i++)
            m_aWater[i] = new CWater();

        SetRandSeed(0);
    }

    // 乱数
    int m_nSeed;
    int idx256;
    int[] ar256; // 0-255
    int[] ar256_10; // 0-255

    public void SetRandSeed(int nSeed){
        _SetRandSeed(nSeed, true);
    }

    /**
     * With bReset the tables start as the identity shifted by the seed, ascending when gameSelect
     * is 0 and otherwise descending with levelSelect*1473 added to the seed. Without bReset the
     * stored seed just goes up by one. Each table is then permuted by 256 swaps, so it stays a
     * permutation of 0..255.
     */
    public void _SetRandSeed(int nSeed, boolean bReset){
        if(bReset){
            // 初期化
            nSeed = Math.abs(nSeed);

            if(CGV.gameSelect == 0)
            {
                for(int i=0; i<256; i++){
                    ar256[i] = (i + nSeed) % 256;
                    ar256_10[i] = (i + nSeed) % 256;
                }
            }
            else
            {
                nSeed += CGV.levelSelect * 1473;
                for(int i=0; i<256; i++){
                    ar256[i] = (256-i + nSeed) % 256;
                    ar256_10[i] = (256-i + nSeed) % 256;
                }
            }

            m_nSeed = Math.abs(nSeed);
        }
        else{
            // 続きのシード
            m_nSeed++;
        }

        // Keeps the seed in 0..8388607 (below 2^23) so the products in the mixing loop stay small.
        m_nSeed %= 8388608;

        int n = 0;

        // 表をかき混ぜる
        for(int i=0; i<256; i++){
            int step = n + i + n % 73;
            step += n % 13;
            if(n%2 == 0)    n = ar256[i] + m_nSeed + 1 + step;
            else            n = (ar256[i] + 1) * m_nSeed + step;
            n = Math.abs(n);
            n %= 256;

            int t = ar256[i];
            ar256[i] = ar256[n];
            ar256[n] = t;

            step = n + i + n % 93;
            step += n % 11;
            if(n%2 == 0)    n = ar256[i] + m_nSeed + 2 + step;
            else            n = (ar256[i] + 2) * m_nSeed + step;
            n = Math.abs(n);
            n %= 256;
            t = ar256_10[i];
            ar256_10[i] = ar256_10[n];
            ar256_10[n] = t;
        }

        // Resets the index so the next Rand call reads entry 0.
        idx256 = -1;
    }

    public int Rand(int max){
        // After all 256 entries are used, the tables are reshuffled with the stored seed advanced
        // by one.
        if(idx256 == 255){
            int nSeed = ar256[255] + ar256_10[255] * 256 + ar256[254] * 256 * 256;
            _SetRandSeed(nSeed, false);
        }

        idx256++;

        // A max below 256 uses one entry. A larger max joins two entries into 0..65535, so 5 and 2
        // give 517. A max of 0 throws ArithmeticException.
        if(max < 256)
            return Math.abs(ar256[idx256]) % max;

        int nGood = Math.abs(ar256[idx256]) + Math.abs(ar256_10[idx256]) * 256;
        return nGood % max;
    }

    public void GetData(int wArea, int hArea, int cntColor){
        m_cntColor = cntColor;
        m_wArea = wArea;
        m_hArea = hArea;
        // Capping the count at the area and at 10 pipes lets the placement retry loop always find
        // a free cell.
        if(m_cntColor > m_wArea * m_hArea)
            m_cntColor = m_wArea * m_hArea;
        if(m_cntColor > m_aWater.length)
            m_cntColor = m_aWater.length;

        m_nSimpleLevel = 0;

        while(true){
            // 初期化
            for(int y=0; y<m_hArea; y++){
                for(int x=0; x<m_wArea; x++){
                    for(int i=0; i<3; i++){
                        m_aaaData[y][x][i] = -1;
                    }
                }
            }

            // ウォーターを配置
            for(int i=0; i<m_cntColor; i++){
                int x = Rand(wArea), y = Rand(hArea);
                if(m_aaaData[y][x][2] >= 0){
                    // An occupied cell repeats this pipe index, so each pipe gets a distinct start
                    // cell.
                    i--;
                    continue;
                }

                m_aaaData[y][x][0] = 4;
                m_aaaData[y][x][2] = i;
                m_aWater[i].aptLink[0].set(x, y);
                m_aWater[i].cntLink = 1;
            }

            // 動かす
            boolean bGoodData = true;
            while(true){
                int cntMoved = 0;
                for(int i=0; i<m_cntColor; i++){
                    int x = m_aWater[i].aptLink[m_aWater[i].cntLink-1].x;
                    int y = m_aWater[i].aptLink[m_aWater[i].cntLink-1].y;

                    // Mover
                    int x0 = x, y0 = y;
                    // Direction 0 moves up, 1 left, 2 down and 3 right. The run length can reach a
                    // whole side of the area.
                    int dir = Rand(4);
                    int cntStep;
                    switch(dir){
                        case 0: y--;    cntStep = Rand(m_hArea) + 1;    break; // 上
                        case 1: x--;    cntStep = Rand(m_wArea) + 1;    break; // 左
                        case 2: y++;    cntStep = Rand(m_hArea) + 1;    break; // 下
                        default:x++;    cntStep = Rand(m_wArea) + 1;    break; // 右
                    }
                    // A pipe counts as moved only if its first step lands on a free cell. The
                    // inner loop stops at the edge or at any taken cell.
                    if(y >= 0 && y < m_hArea && x >= 0 && x < m_wArea && m_aaaData[y][x][2] < 0){
                        cntMoved++;
                        for(int j=0; j<cntStep; j++){
                            if(y < 0 || y >= m_hArea || x < 0 || x >= m_wArea || m_aaaData[y][x][2] >= 0)
                                break;

                            // The cell being left gets the reverse of dir, so dir 1 stores 3. The
                            // new cell stores dir in component 0 and 4 in component 1, and a later
                            // step overwrites that 4.
                            m_aaaData[y0][x0][1] = (dir + 2) % 4;
                            m_aaaData[y][x][0] = dir;
                            m_aaaData[y][x][1] = 4;
                            m_aaaData[y][x][2] = i;
                            m_aWater[i].aptLink[m_aWater[i].cntLink].set(x, y);
                            m_aWater[i].cntLink++;

                            x0 = x;
                            y0 = y;
                            switch(dir){
                                case 0: y--;  break;    // 上
                                case 1: x--;  break;    // 左
                                case 2: y++;  break;    // 下
                                default:x++;  break;    // 右
                            }
                        }
                    }
                }
                // A pass that moves no pipe means every pipe end is blocked. With 8 pipes, three
                // or more pipes shorter than 4 cells reject the board.
                if(cntMoved == 0){
                    // これ以上動かせん
                    // 短いパイプの数をカウント
                    int cnt = 0;
                    for(int i=0; i<m_cntColor; i++){
                        if(m_aWater[i].cntLink < 4){
                            cnt++;
                        }
                    }
                    if(cnt > m_cntColor / 4)
                        bGoodData = false;
                    break;
                }
            }


            // A rejected board is rebuilt with later random values, so each retry differs.
            if(bGoodData)
                break;
        }
    }
}
