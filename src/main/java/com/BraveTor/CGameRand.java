/*
 * Produces a repeatable number sequence from two 256-entry permutation tables. SetRandSeed fills
 * both tables from the seed and the CGV selection globals, then shuffles them. Rand reads one slot
 * per call, and at the start or after slot 255 it reshuffles the current tables with the stored
 * seed plus one.
 */
package com.BraveTor;

public class CGameRand {
	int m_nSeed = 0;
	int idx256 = -1;
	int ar256[] = new int[256];
	int ar256_10[] = new int[256];
	
	public CGameRand(){
		SetRandSeed(0);
	}
	
	public void SetRandSeed(int nSeed){
		_SetRandSeed(nSeed, true);
	}
	public void _SetRandSeed(int nSeed, boolean isSrc){
		int k;
		int j;
		if(isSrc){
			nSeed = Math.abs(nSeed);
			if(CGV.gameSelect == 0) {
				for(k = 0; k < 256; k++) {
					ar256[k] = ((k + nSeed)%256);
					ar256_10[k] = ((k + nSeed)%256);
				}
			} else {
				nSeed += CGV.levelSelect*1473;
				for(k = 0; k < 256; k++) {
					ar256[k] = ((256-k + nSeed)%256);
					ar256_10[k] = ((256-k + nSeed)%256);
				}
			}
		}
		// With isSrc false the nSeed argument is ignored, so the stored seed just advances by one;
		// either way it is kept below 2^23.
		m_nSeed = (isSrc ? Math.abs(nSeed) : (m_nSeed+1))%8388608;
		
		// shuffle both tables driven by the seed
		j = 0;
		for(k = 0; k < 256; k++) {
			int j1 = k + j + j%73;
			int j2 = j%13 + j1;
			j = Math.abs(
					(
							j%2 ==0
							? ar256[k]+m_nSeed+1
							: (ar256[k]+1)*m_nSeed
							)
					+ j2
				)%256;
			int t = ar256[k];
			ar256[k] = ar256[j];
			ar256[j] = t;
			
			int j3 = k + j + j%93;
			int j4 = j%11 + j3;
			j = Math.abs(
					(
							j%2 ==0
							? ar256[k]+m_nSeed+2
							: (ar256[k]+2)*m_nSeed
							)
					+ j4
				)%256;
			t = ar256_10[k];
			ar256_10[k] = ar256_10[j];
			ar256_10[j] = t;
		}
		idx256 = -1;
	}
	
	public int Rand(int nMax){
		if (idx256 < 0 || idx256 > 255 || idx256 == 255) {
			_SetRandSeed(
				ar256[255] +
				(ar256_10[255] * 256) + 
				(ar256[254] * 256 * 256)
			, false);
		}
		idx256++;
		if (nMax < 0) nMax = Math.abs(nMax);
		// nMax must be nonzero. Below 256 one table byte is used; otherwise two bytes form a value
		// from 0 to 65535.
		return nMax < 256 
				? (Math.abs(ar256[idx256])%nMax) 
				: ((Math.abs(ar256[idx256]) + Math.abs(ar256_10[idx256])*256)%nMax);
	}
}
