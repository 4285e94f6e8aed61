/*
 * Runs a sliding-block puzzle on a board of at most 6 by 8 cells, where the player drags pieces
 * until the main piece can reach a gap in the bottom wall. SetData is called repeatedly as a small
 * state machine on m_flagDataRun. It seeds a generator from the mode and level, fills the board,
 * checks it with a random walk, lays out walls and the exit, then stores the layout as the restart
 * state. Each aaData cell holds a piece code that DisData, SetData, IsSetDataOk and IsCanMove read
 * and write, and UpdateData turns into pictures. OnMessage drags pieces and keeps an undo ring,
 * while Timer and UpdateFlag step m_flagMain through play, the solved-path search and the closing
 * animation.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * 滑块游戏
 */
public class CGameMain026 extends CGameMainBase {
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1,
			R.drawable.btn_re2, false, false), btnPre = new CUiButton(
			R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2,
			false, false);
	int nRetry = 0;// 尝试次数
	CGameRand gr = new CGameRand();// 随机数
	int wFinal, hFinal;// 最终尺寸
	int MX = 6, MY = 8;// x和y轴的最大数量
	/**
	 * Has one extra row and column on every side, so wall index [j + 1][i + 1] frames board cell
	 * [j][i].
	 */
	CUiPic[][] m_aaPicWall = new CUiPic[MY + 2][MX + 2];// 墙的方块
	CUiPic[][] m_aaPicMain = new CUiPic[MY][MX];// 主要的方块
	CUiPic m_picSelect = new CUiPic(-1), m_picEnd = new CUiPic(-1);// 选中的图片，终点
	int[][] aend = new int[2][2];// 终点的位置，如果x是-1说明没有
	int[] amain = new int[2];// 主块的位置
	int zmain = 0;// 主块的类型
	Bitmap[] abmpData = new Bitmap[16];// 方块的图片
	CUiEffect effSelect = new CUiEffect();
	int[][] aaData = new int[MY][MX];// 每个格子的数据
	/**
	 * Holds the restart layout once generation ends; during generation it is reused as a scratch
	 * copy of the board.
	 */
	int[][] aaData0 = new int[MY][MX];
	// -2=不存在，-1=空。0=1x1 1=1x2(竖) 2=2x1(横) 3=2x2
	// 主块为类型数字+1000，+10是下方的格子，+100是右方的格子，+110是右下的格子
	int[][][] aaaSave = new int[100][MY][MX];// 存储的地图数值
	int nowSave = 0;// 当前存储
	int minSave = -1;// 最小存储
	int[] anSelect = new int[5];// 选中的物体，第一个小于0表示无效，第一第二个是当前X和Y坐标，第三第四个是原始的坐标，第五个是类型
	/**
	 * Path cells for the closing animation, stored from the exit back toward the main piece;
	 * cntAuto counts them.
	 */
	int[][] aAuto = new int[100][2];// 自动执行的数据保存
	int cntAuto;
	int m_timePlayPre = -1;
	/**
	 * May be a lower or right cell of a piece, while anSelect[2..3] is the top-left cell; their
	 * difference keeps the grab point under the pointer during a drag.
	 */
	int[] adown = new int[2];// 第一个按下的盒子
	Point ptDown = new Point();// 按下的实际坐标中盒子左上角的坐标
	Point ptSpace = new Point();// 选中的图片与实际内容的差距
	/**
	 * Shared flood-fill map: IsCanMove fills it, and the K1000 branch of UpdateFlag reads what the
	 * last IsCanMove call left in it.
	 */
	int[][] aaCheckMove = new int[MY][MX];// 移动检测

	public CGameMain026() {
		m_picBack.SetBmp(R.drawable.back015);

		// The index equals the shape code: 0-3 are normal pieces, 4-7 are the main piece (code %
		// 10 + 4), 8-11 are selection pictures (code % 10 + 8), and 13-15 are wall pictures.
		abmpData[0] = ImageHW.GetBmp(R.drawable.g026_000);// 普通方块
		abmpData[1] = ImageHW.GetBmp(R.drawable.g026_020);
		abmpData[2] = ImageHW.GetBmp(R.drawable.g026_030);
		abmpData[3] = ImageHW.GetBmp(R.drawable.g026_010);
		abmpData[4] = ImageHW.GetBmp(R.drawable.g026_001);// 主块
		abmpData[5] = ImageHW.GetBmp(R.drawable.g026_021);
		abmpData[6] = ImageHW.GetBmp(R.drawable.g026_031);
		abmpData[7] = ImageHW.GetBmp(R.drawable.g026_011);
		abmpData[8] = ImageHW.GetBmp(R.drawable.g026_002);// 选中效果
		abmpData[9] = ImageHW.GetBmp(R.drawable.g026_022);
		abmpData[10] = ImageHW.GetBmp(R.drawable.g026_032);
		abmpData[11] = ImageHW.GetBmp(R.drawable.g026_012);
		abmpData[12] = null;
		abmpData[13] = ImageHW.GetBmp(R.drawable.g026_050);// 角落
		abmpData[14] = ImageHW.GetBmp(R.drawable.g026_051);// 横向的
		abmpData[15] = ImageHW.GetBmp(R.drawable.g026_052);// 竖向的
		int j, i;
		for (j = 0; j < MY + 2; j++)
			for (i = 0; i < MX + 2; i++) {
				m_aaPicWall[j][i] = new CUiPic(R.drawable.g026_050);
				Add(m_aaPicWall[j][i], i * 80, j * 80 + 65);
			}
		// 终点
		m_picEnd.m_alpha = 64;
		Add(m_picEnd, 0, 0);
		for (j = 0; j < MY; j++)
			for (i = 0; i < MX; i++) {
				m_aaPicMain[j][i] = new CUiPic(-1);
				Add(m_aaPicMain[j][i], i * 80, j * 80 + 65);
			}

		effSelect.SetFlash(1, 0, 800000000, abmpData[10], 400000, -20, -20, -20,
				-20, 255, 128, 0, 0, 1.f, 1.f, 1.f, 1.f);
		Add(m_picSelect, 0, 0);
		Add(effSelect, 0, 0);

		// 安插按钮
		Add(m_cTitle, 89, 5);
		Add(btnRe, 392, 5);
		Add(btnPre, 2, 5);
	}

	@Override
	public boolean SetData() {
		// Nonzero means generation is in progress: 1..100 builds a board, 200 finalises it, and
		// each step returns false until the last one returns true.
		if (m_flagDataRun != 0) {// 正在生成数据
			if (m_flagDataRun <= 100) {// 生成地图
				m_flagDataRun = 200;
				int i, j;
				// A retry adds nRetry + 50000 to the seed, so each retry of the same level draws a
				// different but repeatable board.
				int iNow = CGV.levelSelect / CGameMain.m_cntGame;
				if (nRetry == 0)
					gr.SetRandSeed(CGV.modeSelect * 10000 + iNow);
				else
					gr.SetRandSeed(CGV.modeSelect * 10000 + iNow + nRetry
							+ 50000);
				int w, h, z, n = 0;
				aend[0][0] = -1;
				aend[1][0] = -1;
				// 先初始化
				for (j = 0; j < MY; j++)
					for (i = 0; i < MX; i++) {
						aaData[j][i] = -2;
					}
				// 根据模式确定尺寸
				switch (CGV.modeSelect) {
				case 0:
					w = 4;
					h = 4;
					z = 0;
					break;
				case 1:
					w = 5;
					h = 5;
					z = 1;
					break;
				case 2:
					w = 6;
					h = 6;
					z = 2;
					break;
				case 3:
					w = 6;
					h = gr.Rand(2) + 6;
					z = gr.Rand(2) + 2;
					break;
				default:
					w = gr.Rand(3) + 4;
					h = gr.Rand(3) + 5;
					z = gr.Rand(3) + 1;
					break;
				}
				hFinal = h;
				wFinal = w;
				int wDel = (MX - w) * 40, hDel = (MY - h) * 40, x, y;
				// 添加有效设置
				for (j = 0; j < MY; j++)
					for (i = 0; i < MX; i++) {
						if (j < h && i < w)
							aaData[j][i] = -1;
						else
							aaData[j][i] = -2;
					}
				// 添加主块和终点
				switch (z) {
				// The main piece always starts in row 0; the code passed is its shape + 1000.
				case 0:
					i = gr.Rand(w);
					SetData(i, 0, z + 1000);
					// For mode 0 with w = 4, the fixed choice gives (4 - 1) / 2 + 1 = 2. Row h
					// lies just below the last board row, which places the exit in the bottom
					// wall.
					aend[0][0] = gr.Rand(2) == 0 ? (w - 1) / 2 + 1 : gr
							.Rand(w);
					aend[0][1] = h;
					break;
				case 1:
					i = gr.Rand(w);
					SetData(i, 0, z + 1000);
					aend[0][0] = gr.Rand(2) == 0 ? (w - 1) / 2 + 1 : gr
							.Rand(w);
					aend[0][1] = h;
					break;
				default:
					// Two-wide pieces use Rand(w - 1) so the right half stays inside the board,
					// and they get a second exit cell one column to the right.
					i = gr.Rand(w - 1);
					SetData(i, 0, z + 1000);
					aend[0][0] = gr.Rand(2) == 0 ? (w - 1) / 2 : gr
							.Rand(w - 1);
					aend[0][1] = h;
					aend[1][0] = aend[0][0] + 1;
					aend[1][1] = h;
					break;
				}
				m_picEnd.m_bmpArea = abmpData[z + 4];

				// 生成地图
				for (j = 0; j < MY; j++) {
					for (i = 0; i < MX; i++)
						aaData0[j][i] = aaData[j][i];
				}
				// Fills the board and starts over from the aaData0 copy until the piece mix is
				// accepted.
				int cntTry = 0;
				boolean isReNew = true;
				int[] acntType = new int[3];
				zmain = z;
				// Number of cells each shape covers: 1x1, 1x2, 2x1, 2x2.
				int[] acntz = new int[] { 1, 2, 2, 4 };
				while (isReNew) {
					acntType[0] = 0;
					acntType[1] = 0;
					acntType[2] = 0;
					isReNew = false;
					if (cntTry > 0) {
						for (j = 0; j < MY; j++) {
							for (i = 0; i < MX; i++) {
								aaData[j][i] = aaData0[j][i];
							}
						}
					}
					cntTry++;
					n = w * h;
					if (zmain == 0)
						acntType[0]++;
					else if (zmain == 3)
						acntType[2]++;
					else
						acntType[1]++;
					// n counts the cells still free; for a 4x4 board with a 1x1 main piece it
					// starts at 15.
					n -= acntz[zmain];
					// Each pass draws a shape. A shape that would leave fewer than 4 free cells is
					// skipped, otherwise up to 10 random spots are tried. Only a free count of 4
					// or less ends the pass.
					while (true) {// 多次循环
						// From the tenth retry on, shapes 0-2 are favoured more often, so large
						// 2x2 pieces become rarer.
						if (nRetry < 10)
							z = gr.Rand(4);
						else if (nRetry < 20) {
							if (gr.Rand(3) == 0)
								z = gr.Rand(3);
							else
								z = gr.Rand(4);
						} else {// 没怎么机会生成大的复杂图
							if (gr.Rand(2) == 0)
								z = gr.Rand(3);
							else
								z = gr.Rand(4);
						}
						// 类型是否可以设定
						if (n - acntz[z] < 4)
							continue;
						// 设定图形
						j = 0;
						while (j < 10) {
							j++;
							x = gr.Rand(w);
							y = gr.Rand(h);
							if (!IsSetDataOk(x, y, z))
								continue;
							SetData(x, y, z);
							if (z == 0)
								acntType[0]++;
							else if (z == 3)
								acntType[2]++;
							else
								acntType[1]++;
							n -= acntz[z];
							break;
						}
						// 判断退出
						if (n <= 4) {
							// A fill is redone when too few cells stay free, when there are more
							// than one 2x2 piece and more than w*h/10 of them, when there is no
							// 1x2 or 2x1 piece, or when there are fewer than two or more than four
							// 1x1 pieces; the counts include the main piece.
							if (n < 4)
								isReNew = true;
							else if (acntType[2] > 1
									&& acntType[2] > w * h / 10)
								isReNew = true;
							else if (acntType[1] == 0)
								isReNew = true;
							else if (acntType[0] < 2) {
								isReNew = true;
							}
							if (acntType[0] > 4)
								isReNew = true;
							break;
						}
					}
				}

				// On boards of at most 4x5, two or more 2x2 pieces force a fresh seed through
				// nRetry.
				if (w <= 4 && h <= 5 && acntType[2] >= 2) {// 留不下足够的正方形
					m_flagDataRun = 1;
					nRetry++;
					return false;
				}

				// 打乱顺序
				for (j = 0; j < MY; j++) {
					for (i = 0; i < MX; i++)
						aaData0[j][i] = aaData[j][i];
				}
				int x0 = 0, y0 = 0, x2, y2;
				// Upper bound on the random walk; a 4x4 board gets 16*16/2 = 128 steps.
				cntTry = w * h * w * h / 2;
				int[] dirs = { 0, 1, 2, 3 };
				for (z = 0; z < cntTry; z++) {
					x = gr.Rand(w);
					y = gr.Rand(h);
					// Decrementing z re-draws without using up a step, so the bound counts only
					// cells that hold a piece.
					if (aaData[y][x] < 0) {// 如果是无效值，则重新计算
						z--;
						continue;
					}
					// 随机计算一个可以走的格子
					x2 = x;
					y2 = y;
					// Shuffling the direction order makes each step try the four neighbours in a
					// random order.
					CGV.RandArray(dirs, 4, gr);
					for (j = 0; j < 4; j++) {
						if (dirs[j] == 0
								&& IsCanMove(x, y, x, y - 1, aaData[y][x]))
							y2 = y - 1;
						else if (dirs[j] == 1
								&& IsCanMove(x, y, x - 1, y, aaData[y][x]))
							x2 = x - 1;
						else if (dirs[j] == 2
								&& IsCanMove(x, y, x, y + 1, aaData[y][x]))
							y2 = y + 1;
						else if (dirs[j] == 3
								&& IsCanMove(x, y, x + 1, y, aaData[y][x]))
							x2 = x + 1;
						if (x2 != x || y2 != y)
							break;
					}
					if (x2 == x && y2 == y)// 找不到可以走的路
						continue;
					// 记录主块的移动
					if (aaData[y][x] >= 1000) {
						// x0 and y0 follow the main piece; the walk ends once it has moved out of
						// the top-left 2x2 cells.
						x0 = x2;
						y0 = y2;
					}
					// 交换和判断
					n = aaData[y][x];
					DisData(x, y);
					SetData(x2, y2, n);
					// 主块离开左上角后结束
					if (x0 < 2 && y0 < 2)
						continue;
					// The sentinel both ends the loop and marks success for the check below.
					z = 9876543;
					break;
				}
				// If the walk runs out of steps, the main piece never left the top-left area and
				// the board is rebuilt with a new seed.
				if (z < 9876543) {// 计算错误，直接重新来
					m_flagDataRun = 1;
					nRetry++;
					return false;
				}

				// 移动显示
				wDel = (MX - w) * 40;
				hDel = (MY - h) * 40;
				h = hFinal;
				w = wFinal;
				// 设置wall的位置
				for (j = 0; j < MY + 2; j++) {
					for (i = 0; i < MX + 2; i++) {
						m_aaPicWall[j][i].m_isShow = true;
						SetChildPos(m_aaPicWall[j][i], i * 80 + wDel - 80, j
								* 80 + hDel + 65 - 80);
						// 判断角落
						if (i == 0 && j == 0) {// 左上角
							// Corner and edge pieces are shifted 40 pixels toward the board so the
							// wall hugs it.
							m_aaPicWall[j][i].m_bmpArea = abmpData[13];
							SetChildPos(m_aaPicWall[j][i], i * 80 + wDel - 80
									+ 40, j * 80 + hDel + 65 - 80 + 40);
						} else if (i == w + 1 && j == 0) {// 右上角
							m_aaPicWall[j][i].m_bmpArea = abmpData[13];
							SetChildPos(m_aaPicWall[j][i], i * 80 + wDel - 80,
									j * 80 + hDel + 65 - 80 + 40);
						} else if (i == 0 && j == h + 1) {// 左下角
							m_aaPicWall[j][i].m_bmpArea = abmpData[13];
							SetChildPos(m_aaPicWall[j][i], i * 80 + wDel - 80
									+ 40, j * 80 + hDel + 65 - 80);
						} else if (i == w + 1 && j == h + 1) {// 右下角
							m_aaPicWall[j][i].m_bmpArea = abmpData[13];
							SetChildPos(m_aaPicWall[j][i], i * 80 + wDel - 80,
									j * 80 + hDel + 65 - 80);
						} else if (i == 0) {// 左面
							m_aaPicWall[j][i].m_bmpArea = abmpData[15];
							SetChildPos(m_aaPicWall[j][i], i * 80 + wDel - 80
									+ 40, j * 80 + hDel + 65 - 80);
						} else if (i == w + 1) {// 右面
							m_aaPicWall[j][i].m_bmpArea = abmpData[15];
							SetChildPos(m_aaPicWall[j][i], i * 80 + wDel - 80,
									j * 80 + hDel + 65 - 80);
						} else if (j == 0) {// 上面
							m_aaPicWall[j][i].m_bmpArea = abmpData[14];
							SetChildPos(m_aaPicWall[j][i], i * 80 + wDel - 80,
									j * 80 + hDel + 65 - 80 + 40);
						} else if (j == h + 1) {// 下面
							m_aaPicWall[j][i].m_bmpArea = abmpData[14];
							SetChildPos(m_aaPicWall[j][i], i * 80 + wDel - 80,
									j * 80 + hDel + 65 - 80);
						}
						// 超出屏幕，直接隐藏
						if (m_aaPicWall[j][i].m_ptPos.x < 0
								|| m_aaPicWall[j][i].m_ptPos.x >= CGV.wGame) {
							// Dropping the picture hides wall pieces whose x falls outside the
							// game width.
							m_aaPicWall[j][i].m_bmpArea = null;
						}
					}
				}
				// 设置方块的位置
				for (j = 0; j < MY; j++) {
					for (i = 0; i < MX; i++) {
						SetChildPos(m_aaPicMain[j][i], i * 80 + wDel, j * 80
								+ hDel + 65);
						// 盘面内和下方多余的墙，不显示
						if (j < h && i < w) {
							// Wall pieces under the playing cells and in rows past the frame's
							// bottom row are hidden.
							m_aaPicWall[j + 1][i + 1].m_isShow = false;
						} else if (j > h) {
							m_aaPicWall[j + 1][i + 1].m_isShow = false;
							if (i == 0)
								m_aaPicWall[j + 1][i].m_isShow = false;
						}
					}
				}
				// 终点处的墙，不显示
				for (j = 0; j < 2; j++) {
					if (aend[j][0] < 0)
						continue;
					// The wall cell at each exit position is hidden, which opens the gap.
					m_aaPicWall[aend[j][1] + 1][aend[j][0] + 1].m_isShow = false;
				}
				// 终点的内容
				m_picEnd.m_ptPos.set(
						m_aaPicWall[aend[0][1] + 1][aend[0][0] + 1].m_ptPos.x,
						m_aaPicWall[aend[0][1] + 1][aend[0][0] + 1].m_ptPos.y
								- 40);

				// 回到原本的数据
				for (j = 0; j < MY; j++) {
					// Restores the layout saved before the random walk, so the walk only decides
					// whether the board is accepted.
					for (i = 0; i < MX; i++)
						aaData[j][i] = aaData0[j][i];
				}
				// Leaves m_flagDataRun at 200, so the next call runs the finishing block below.
				return false;
			}
			// 确定需要改变的地方
			{
				// Freezes the accepted layout as the restart state used by the restart button.
				for (int j = 0; j < MY; j++)
					for (int i = 0; i < MX; i++)
						aaData0[j][i] = aaData[j][i];
			}
			// Resetting both counters to -1 makes SaveData start the undo ring at slot 0.
			UpdateData();
			nowSave = -1;
			minSave = -1;
			SaveData();
			anSelect[0] = -1;
			m_flagDataRun = 0;
			return true;
		}

		// First call: starts generation at flag 1, clears selection and retries, and returns false
		// until a board exists.
		super.SetData();
		m_flagDataRun = 1;
		effSelect.SetFlash(1, 0, 800000000, abmpData[10], 400000, -20, -20, -20,
				-20, 255, 128, 0, 0, 1.f, 1.f, 1.f, 1.f);
		effSelect.m_isShow = false;
		anSelect[0] = -1;
		nRetry = 0;
		return false;
	}

	public boolean IsSetDataOk(int x, int y, int z) {// 判断是否可以修改
		// True only if the top-left cell of shape z % 10 and each other cell it covers are empty
		// and inside wFinal x hFinal. The bitmap's lower cell must also be within the board
		// height.
		return aaData[y][x] == -1
				&& (z % 10 != 1 || aaData[y][x] == -1 && y < hFinal - 1
						&& aaData[y + 1][x] == -1)
				&& (z % 10 != 2 || aaData[y][x] == -1 && x < wFinal - 1
						&& aaData[y][x + 1] == -1)
				&& (z % 10 != 3 || aaData[y][x] == -1 && y < hFinal - 1
						&& aaData[y + 1][x] == -1 && x < wFinal - 1
						&& aaData[y][x + 1] == -1 && aaData[y + 1][x + 1] == -1);
	}

	public void DisData(int x, int y) {// 清空数据
		int z;
		// Accepts any cell of a piece. For code 113 (lower-right of a 2x2), 113 % 100 = 13 moves
		// up to 103, then 103 % 1000 = 103 moves left to 3, and all four cells are cleared.
		if (aaData[y][x] < 0)// 不能改变
			return;
		if (aaData[y][x] % 100 >= 10)// 下面的往上移
			y--;
		if (aaData[y][x] % 1000 >= 100)// 右边的往左移
			x--;
		z = aaData[y][x] % 10;
		aaData[y][x] = -1;
		if (z == 1 || z == 3)
			aaData[y + 1][x] = -1;
		if (z == 2 || z == 3)
			aaData[y][x + 1] = -1;
		if (z == 3)
			aaData[y + 1][x + 1] = -1;
	}

	public void SetData(int x, int y, int z) {// 添加数据
		if (z < 0)
			return;
		// The other cells get +10 (below), +100 (right) and +110 (below-right), so code 1003
		// writes 1013, 1103 and 1113.
		aaData[y][x] = z;
		if (z % 10 == 1 || z % 10 == 3)
			aaData[y + 1][x] = z + 10;
		if (z % 10 == 2 || z % 10 == 3)
			aaData[y][x + 1] = z + 100;
		if (z % 10 == 3)
			aaData[y + 1][x + 1] = z + 110;
	}

	public void UpdateData() {
		int j, i;
		for (j = 0; j < MY; j++)
			for (i = 0; i < MX; i++) {
				m_aaPicMain[j][i].m_alpha = 255;
				// Only top-left cells get a picture: codes 0-3 directly, main codes 1000-1003 as
				// code % 10 + 4. Other cells of a piece get none.
				if (aaData[j][i] >= 0 && aaData[j][i] < 4)
					m_aaPicMain[j][i].m_bmpArea = abmpData[aaData[j][i]];
				else if (aaData[j][i] >= 1000 && aaData[j][i] % 1000 >= 0
						&& aaData[j][i] % 1000 < 4)
					m_aaPicMain[j][i].m_bmpArea = abmpData[aaData[j][i] % 10 + 4];
				else
					m_aaPicMain[j][i].m_bmpArea = null;
				// Records the main piece's top-left cell, which the win check and path search use.
				if (aaData[j][i] >= 1000 && aaData[j][i] % 1000 < 10) {
					amain[0] = i;
					amain[1] = j;
				}
			}
	}

	/**
	 * Ring of 100 boards. nowSave counts all saves and minSave is the oldest still held. Example:
	 * at nowSave 150, slots hold 51..150 and minSave is 51. The button flag is 2 whenever nowSave
	 * equals minSave.
	 */
	public void SaveData() {// 存储数据
		int flag = 0;
		int i, j;
		nowSave++;
		// After a reset nowSave becomes 0, so minSave jumps from -1 to 0.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 99);
		i = nowSave % 100;
		for (j = 0; j < MY; j++) {
			for (int x = 0; x < MX; x++)
				aaaSave[i][j][x] = aaData[j][x];
		}
		if (nowSave == minSave)
			flag = 2;
		btnPre.SetFlag(flag);
	}

	public void LoadData(int n) {// 找回数据
		int i, j;
		// Undo cannot go below the oldest held save. Setting nowSave to the loaded index makes the
		// next SaveData overwrite the later slot: after loading 4 from 5, the next move saves into
		// slot 5.
		if (n < minSave)
			n = minSave;
		nowSave = n;
		n = n % 100;
		for (j = 0; j < MY; j++)
			for (i = 0; i < MX; i++)
				aaData[j][i] = aaaSave[n][j][i];
		UpdateData();
		n = nowSave == minSave ? 2 : 0;
		btnPre.SetFlag(n);
	}

	/**
	 * States of m_flagMain: K100 is play, K1000 searches the solution path, K1100 animates it, and
	 * K10000/K20000 hand control to CGameMain.
	 */
	static final int K100 = 100;
	static final int K200 = 200;
	static final int K1000 = 1000;
	static final int K1100 = 1100;

	static final int K10000 = 10000;
	static final int K20000 = 20000;

	public void UpdateFlag() {
		// Runs once per change of m_flagNext, sets the duration for the new state, and restarts
		// m_ctimeFlag with it.
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 100;
				break;
			case K100:
				m_timeFlag = 10000000;
				break;
			case K200:
				m_timeFlag = 333;
				break;

			case K1000: {
				// 自动答案的路线判断
				m_timeFlag = 100;
				int m_timeFlag = this.m_timeFlag;
				int x, y, n = 0, cntFind = 0;
				// The map from the last IsCanMove call still marks reachable cells as 1; the main
				// cell becomes 2, and each pass gives reachable cells their distance + 1 from a
				// larger neighbour.
				aaCheckMove[amain[1]][amain[0]] = 2;// 开始点
				boolean isFind = false;
				while (!isFind && cntFind < 100) {
					cntFind++;
					for (y = 0; y < MY; y++)
						for (x = 0; x < MX; x++) {
							if (aaCheckMove[y][x] != 1)
								continue;
							if (x < MX - 1 && (aaCheckMove[y][x + 1] > 1)
									&& ((aaCheckMove[y][x] == 1) || (aaCheckMove[y][x] > aaCheckMove[y][x + 1] + 1)))
								aaCheckMove[y][x] = aaCheckMove[y][x + 1] + 1;
							if (y < MY - 1
									&& (aaCheckMove[y + 1][x] > 1)
									&& ((aaCheckMove[y][x] == 1) || (aaCheckMove[y][x] > aaCheckMove[y + 1][x] + 1)))
								aaCheckMove[y][x] = aaCheckMove[y + 1][x] + 1;
							if (x > 0 && (aaCheckMove[y][x - 1] > 1)
									&& ((aaCheckMove[y][x] == 1) || (aaCheckMove[y][x] > aaCheckMove[y][x - 1] + 1)))
								aaCheckMove[y][x] = aaCheckMove[y][x - 1] + 1;
							if (y > 0 && (aaCheckMove[y - 1][x] > 1)
									&& ((aaCheckMove[y][x] == 1) || (aaCheckMove[y][x] > aaCheckMove[y - 1][x] + 1)))
								aaCheckMove[y][x] = aaCheckMove[y - 1][x] + 1;
							// 如果找到了，停止
							if (((zmain == 1 || zmain == 3)
									&& aaCheckMove[y][x] > 1
									&& ((x == aend[0][0]) && (y == aend[0][1] - 2)))
									|| ((zmain == 0 || zmain == 2)
											&& aaCheckMove[y][x] > 1
											&& ((x == aend[0][0]) && (y == aend[0][1] - 1)))) {
								// The target is the cell above the exit, or two above it for tall
								// main pieces. Tall pieces get one extra step written into the
								// exit-row cell so the trace-back can start there.
								n = aaCheckMove[y][x];
								if (zmain == 1 || zmain == 3) {// 特殊点要多加一步
									n++;
									aaCheckMove[y + 1][x] = n;
								}
								isFind = true;
								x = MX;
								y = MY;
							}
						}
				}
				// Without a distance at the target, no path exists, and the game goes straight to
				// K10000.
				if (n == 0) {// 这道题目都没有解
					m_flagNext = K10000;
					break;
				}

				// 创建追踪
				cntAuto = 0;
				// Walks back from the exit-row cell, each time stepping to a neighbour holding one
				// less. With distances 2, 3, 4 it records the exit, middle and start cells, so
				// cntAuto = 3.
				x = aend[0][0];
				y = aend[0][1] - 1;
				// Clearing the main piece's top-left cell makes UpdateData stop drawing it, and
				// the moving effect shows it instead.
				aaData[amain[1]][amain[0]] = -1;
				do {
					aAuto[cntAuto][0] = x;
					aAuto[cntAuto][1] = y;
					cntAuto++;
					n--;
					if (x > 0 && aaCheckMove[y][x - 1] == n)
						x--;
					else if (x < wFinal - 1 && aaCheckMove[y][x + 1] == n)
						x++;
					else if (y > 0 && aaCheckMove[y - 1][x] == n)
						y--;
					else if (y < hFinal - 1 && aaCheckMove[y + 1][x] == n)
						y++;
				} while (n > 1);
				effSelect.m_ptPos.set(0, 0);
				m_picSelect.m_bmpArea = abmpData[zmain % 10 + 4];
			}
			break;
			case K1100:
				m_timeFlag = 500;
				// Each entry plays one step from aAuto[cntAuto] to aAuto[cntAuto - 1]. When
				// cntAuto reaches 0, the piece slides 40 pixels down through the gap.
				cntAuto--;
				if (cntAuto > 0)
					effSelect.SetMove1(1, 0, m_timeFlag,
							m_picSelect.m_bmpArea,
							m_aaPicMain[aAuto[cntAuto][1]][aAuto[cntAuto][0]].m_ptPos.x,
							m_aaPicMain[aAuto[cntAuto][1]][aAuto[cntAuto][0]].m_ptPos.y,
							m_aaPicMain[aAuto[cntAuto - 1][1]][aAuto[cntAuto - 1][0]].m_ptPos.x,
							m_aaPicMain[aAuto[cntAuto - 1][1]][aAuto[cntAuto - 1][0]].m_ptPos.y);
				else
					effSelect.SetMove1(1, 0, m_timeFlag,
							m_picSelect.m_bmpArea,
							m_aaPicMain[aAuto[cntAuto][1]][aAuto[cntAuto][0]].m_ptPos.x,
							m_aaPicMain[aAuto[cntAuto][1]][aAuto[cntAuto][0]].m_ptPos.y,
							m_aaPicMain[aAuto[cntAuto][1]][aAuto[cntAuto][0]].m_ptPos.x,
							m_aaPicMain[aAuto[cntAuto][1]][aAuto[cntAuto][0]].m_ptPos.y + 40);

				break;

			case K10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				break;
			case K20000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 19999;
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	public void Timer() {// 时间流逝
		// Acts only once a state is settled and its timer has reached m_timeFlag.
		if (m_flagMain != m_flagNext)
			return;
		int timeNow = m_ctimeFlag.Get();
		if (timeNow != m_timeFlag)
			return;
		switch (m_flagMain) {
		case 1:
			m_flagNext = K100;
			return;
		case K200:
			m_flagNext = K100;
			return;
		case K1000:
			UpdateData();// 看起来像是自动移动了一次
			m_flagNext = K1100;
			break;
		case K1100:
			// Setting m_flagMain to 1099 while m_flagNext stays K1100 makes UpdateFlag enter K1100
			// again, which plays the next step.
			if (cntAuto == 0)
				m_flagNext = K10000;
			else
				m_flagMain = 1099;
			break;
		case K100:
			break;
		}
	}

	@Override
	public void OnPaint(Point pt) {
		// Timer runs first so that a state it picks is applied by UpdateFlag in the same frame.
		Timer();
		UpdateFlag();

		if (anSelect[0] >= 0) {// 显示选中区域
			if (m_picSelect.m_isShow == false) {
				m_picSelect.m_isShow = true;
				if (anSelect[4] >= 1000)
					m_picSelect.m_bmpArea = abmpData[anSelect[4] % 10 + 4];
				else
					m_picSelect.m_bmpArea = abmpData[anSelect[4] % 10];
			}
			// ptSpace keeps the pointer at the same place on the dragged picture where it was
			// grabbed.
			m_picSelect.m_ptPos.set(CGV.msgPt.x - ptSpace.x,
					CGV.msgPt.y - ptSpace.y);
		} else {
			if (m_picSelect.m_isShow) {
				m_picSelect.m_isShow = false;
			}
		}
		super.OnPaint(pt);

	}

	@Override
	public void OnMessage(Point pt, int message, int value1, int value2) {
		// Input is ignored while the game state is zero or negative.
		if (m_flagMain <= 0)
			return;
		super.OnMessage(pt, message, value1, value2);
		// Undo steps one save back through LoadData, which stops at minSave, then returns to play.
		if (CGV.IsMouseDown(btnPre)) {// 回到上一步
			// 还原上一步的状态
			LoadData(nowSave - 1);
			// 解除选中的物品
			effSelect.SetFlash(1, 0, 800000000, abmpData[10], 400000, -20, -20,
					-20, -20, 255, 128, 0, 0, 1.f, 1.f, 1.f, 1.f);
			effSelect.m_isShow = false;
			anSelect[0] = -1;

			// 回主循环
			m_flagMain = K100;
			m_flagNext = K100;
			CGameMain.SetFlag100();
			return;

		}
		// Restart copies the aaData0 layout back and empties the undo ring.
		if (CGV.IsMouseDown(btnRe)) {// 重来一遍
			int j, i;
			for (j = 0; j < MY; j++) {
				for (i = 0; i < MX; i++)
					aaData[j][i] = aaData0[j][i];
			}
			UpdateData();
			// 解除选中的物品
			effSelect.SetFlash(1, 0, 800000000, abmpData[10], 400000, -20, -20,
					-20, -20, 255, 128, 0, 0, 1.f, 1.f, 1.f, 1.f);
			effSelect.m_isShow = false;
			// 存储数据
			nowSave = -1;
			minSave = -1;
			SaveData();
			anSelect[0] = -1;

			// 回主循环
			m_flagMain = K100;
			m_flagNext = K100;
			CGameMain.SetFlag100();
			return;
		}

		if (m_flagMain == K100) {// 挪动方块
			int j, i, x = -1, y = -1;
			// 确定鼠标位置
			if (message == 2 && anSelect[0] < 0) {// 如果是按下鼠标时刻，确定当前选中的位置
				// On press, find the occupied cell under the pointer and move x, y to its piece's
				// top-left cell.
				for (j = 0; j < MY; j++) {
					for (i = 0; i < MX; i++) {
						// 无效区域跳过
						if (aaData[j][i] < 0)
							continue;
						if (CGV.IsInRect2(pt.x, pt.y,
								m_aaPicMain[j][i].m_ptPos.x,
								m_aaPicMain[j][i].m_ptPos.y, 80, 80)) {
							adown[0] = i;
							adown[1] = j;
							x = i;
							y = j;
							// Offset of the pointer inside the pressed cell, used while dragging
							// to find where that cell's centre now is.
							ptDown.set(CGV.msgPt.x
									- m_aaPicMain[y][x].m_ptPos.x,
									CGV.msgPt.y
											- m_aaPicMain[y][x].m_ptPos.y);
							// 确定点击位置
							if (aaData[j][i] % 1000 >= 10) {// 可能是下面的格子
								// The right-cell test still reads the original code: for 113 both
								// tests pass and x, y move up and left to the top-left cell.
								if (aaData[j][i] % 100 >= 10)
									y--;
								if (aaData[j][i] % 1000 >= 100)
									x--;
							}
							j = MY;
							break;
						}
					}
				}
			} else if (message == 1 && anSelect[0] >= 0) {
				// 鼠标移动中，选择放下的位置 计算如果在空白地带
				Point ptCheck = new Point(CGV.msgPt.x - ptDown.x,
						CGV.msgPt.y - ptDown.y);
				// Pointer minus ptDown is the dragged cell's top-left corner; adding 40 tests its
				// centre against empty cells only.
				for (j = 0; j < MY; j++) {
					for (i = 0; i < MX; i++) {
						if (aaData[j][i] != -1)
							continue;
						if (CGV.IsInRect2(ptCheck.x + 40, ptCheck.y + 40,
								m_aaPicMain[j][i].m_ptPos.x,
								m_aaPicMain[j][i].m_ptPos.y, 80, 80)) {// 在有效区域内
							// Converts the cell under the centre to a top-left position. If the
							// lower cell of a 1x2 piece at (2,3), top-left (2,2), is dragged over
							// (2,4), y = 4 - (3 - 2) = 3.
							x = i - (adown[0] - anSelect[2]);
							y = j - (adown[1] - anSelect[3]);
							if (y < 0)
								x = -1;
							j = MY;
							break;
						}
					}
				}
			}

			if (x >= 0) {
				if (message == 2) {// 按下时选中方块
					// The piece is lifted with DisData while dragged, so its own cells count as
					// empty in IsCanMove.
					anSelect[0] = x;
					anSelect[1] = y;
					anSelect[2] = x;
					anSelect[3] = y;
					anSelect[4] = aaData[y][x];
					effSelect._aBmp[0] = abmpData[aaData[y][x] % 10 + 8];
					effSelect.m_ptPos.set(m_aaPicMain[y][x].m_ptPos.x,
							m_aaPicMain[y][x].m_ptPos.y);
					effSelect.m_isShow = true;
					// 移除现存区域
					DisData(x, y);
					UpdateData();
					// 确定差距
					ptSpace.set(CGV.msgPt.x
							- m_aaPicMain[y][x].m_ptPos.x, CGV.msgPt.y
							- m_aaPicMain[y][x].m_ptPos.y);
				} else if (message == 1) {// 拖动中
					// Any target reachable along a connected path is allowed, not just one step
					// away.
					if (IsCanMove(anSelect[2], anSelect[3], x, y, anSelect[4])) {
						anSelect[0] = x;
						anSelect[1] = y;
						effSelect.m_ptPos.set(m_aaPicMain[y][x].m_ptPos.x,
								m_aaPicMain[y][x].m_ptPos.y);
					}
				}
			}

			if (message == -1 && anSelect[0] >= 0) {// 前一刻选中了某个图片，设定
				// Drops the piece at the last accepted position, or back where it was.
				SetData(anSelect[0], anSelect[1], anSelect[4]);
				UpdateData();
				effSelect.m_isShow = false;
				if (anSelect[2] != anSelect[0] || anSelect[1] != anSelect[3]) {// 位置改变
					SaveData();
					// The main piece is lifted so its own cells do not block the test, then
					// written back. The IsCanMove call also leaves the map that K1000 reads.
					DisData(amain[0], amain[1]);
					if (((zmain == 1 || zmain == 3) && IsCanMove(amain[0],
							amain[1], aend[0][0], aend[0][1] - 2, zmain))
							|| ((zmain == 0 || zmain == 2) && IsCanMove(
									amain[0], amain[1], aend[0][0],
									aend[0][1] - 1, zmain))) {// 成功了
						m_flagNext = K1000;
					}
					SetData(amain[0], amain[1], zmain + 1000);
				}

				anSelect[0] = -1;
				return;
			}
		}
	}

	/**
	 * Flood fill from the top-left cell (x, y): the map starts at 0 for empty cells, -1 otherwise,
	 * and 1 for the start.
	 */
	public boolean IsCanMove(int x, int y, int x2, int y2, int z) {// 判断是否可以移动到目标
		int j, i;
		if (x < 0 || y < 0 || x2 < 0 || y2 < 0 || x >= MX || y >= MY
				|| x2 >= MX || y2 >= MY)
			return false;
		// 创建地图，-1不可走，0是空位，1是可到达
		for (j = 0; j < MY; j++)
			for (i = 0; i < MX; i++)
				aaCheckMove[j][i] = (aaData[j][i] == -1 ? 0 : -1);
		aaCheckMove[y][x] = 1;
		boolean isFind = true;
		while (isFind) {
			isFind = false;
			for (j = 0; j < MY; j++)
				for (i = 0; i < MX; i++) {
					if (aaCheckMove[j][i] != 0)
						continue;
					// A reached cell keeps the shape only if IsSetDataOk accepts z with its
					// top-left there. Otherwise it becomes -1, so the fill never passes through
					// it.
					if ((i < wFinal - 1 && aaCheckMove[j][i + 1] == 1)
							|| (j < hFinal - 1 && aaCheckMove[j + 1][i] == 1)
							|| (i > 0 && aaCheckMove[j][i - 1] == 1)
							|| (j > 0 && aaCheckMove[j - 1][i] == 1)) {
						if (IsSetDataOk(i, j, z)) {
							aaCheckMove[j][i] = 1;
							isFind = true;
						} else {
							aaCheckMove[j][i] = -1;
						}
					}
				}
		}
		// Start and target being equal also returns true, since the start is marked 1.
		if (aaCheckMove[y2][x2] == 1)
			return true;
		return false;
	}
}
