package com.BraveTor;

public class SysData {

	String strData;

	/**
	 * Token layout: version, bgm, sound, 100 an values, 10 ab flags, then 1010 an2 values when the
	 * version is above 6 (1123 tokens).
	 */
	int VERSION_NEW = 7;

	int version = VERSION_NEW;
	boolean isBgmOn = true;
	boolean isSoundOn = true;

	int[] an = new int[100];
	int[] an2 = new int[1010];
	boolean[] ab = new boolean[10];

	public SysData() {
		int i;
		for (i = 0; i < an.length; i++) {
			an[i] = 0;
		}
		for (i = 0; i < ab.length; i++) {
			ab[i] = false;
		}
		for (i = 0; i < an2.length; i++) {
			an2[i] = 0;
		}
	}

	public String GetData() {
		strData = String.format("%d %d %d", this.version, this.isBgmOn ? 1 : 0,
				this.isSoundOn ? 1 : 0);
		int i;
		for (i = 0; i < an.length; i++) {
			strData += String.format(" %d", this.an[i]);
		}

		for (i = 0; i < ab.length; i++) {
			strData += String.format(" %d", this.ab[i] ? 1 : 0);
		}

		if (this.version > 6) {

			for (i = 0; i < an2.length; i++) {
				strData += String.format(" %d", this.an2[i]);
			}
		}
		return strData;
	}

	public void SetData(String data) {
		String[] datas = data.split(" ");
		// Too few tokens throw an index exception.
		this.version = CGV.atoi(datas[0]);
		int i;

		// Versions below 6 change nothing except that the version becomes current.
		if (this.version >= 6) {
			this.isBgmOn = CGV.atoi(datas[1]) > 0 ? true : false;
			this.isSoundOn = CGV.atoi(datas[2]) > 0 ? true : false;

			for (i = 0; i < an.length; i++) {
				this.an[i] = CGV.atoi(datas[3 + i]);
			}
			for (i = 0; i < ab.length; i++) {
				this.ab[i] = CGV.atoi(datas[3 + an.length + i]) > 0 ? true
						: false;
			}

			// Version 6 data had no an2, so an is copied into its first 100 slots.
			if (this.version == 6) {
				for (i = 0; i < this.an.length; i++) {
					this.an2[i] = this.an[i];
				}
			}
		}

		if (this.version >= 7) {
			for (i = 0; i < an2.length; i++) {
				this.an2[i] = CGV.atoi(datas[3 + an.length
						+ ab.length + i]);
			}
		}

		this.version = VERSION_NEW;
	}

	/**
	 * Merges by keeping the larger of the stored and the incoming counters. ab is not merged.
	 * Sections are chosen by the version in the data, as in SetData. The slots above 1000 (last
	 * game, mode, level and page) are taken only from the newer file.
	 */
	public void SetData2(String data, boolean isNewer) {
		String[] datas = data.split(" ");
		this.version = CGV.atoi(datas[0]);

		int i;

		if (this.version >= 6) {
			this.isBgmOn = CGV.atoi(datas[1]) > 0 ? true : false;
			this.isSoundOn = CGV.atoi(datas[2]) > 0 ? true : false;

			for (i = 0; i < an.length; i++) {
				if (this.an[i] < CGV.atoi(datas[3 + i])) {
					this.an[i] = CGV.atoi(datas[3 + i]);
				}
			}

			// Version 6 data had no an2, so its an counters are merged into an2's first 100 slots.
			if (this.version == 6) {
				for (i = 0; i < this.an.length; i++) {
					if (this.an2[i] < CGV.atoi(datas[3 + i])) {
						this.an2[i] = CGV.atoi(datas[3 + i]);
					}
				}
			}
		}

		if (this.version >= 7) {
			for (i = 0; i < an2.length; i++) {
				if (i > 1000 ? isNewer : this.an2[i] < CGV.atoi(datas[3 + an.length
						+ ab.length + i])) {
					this.an2[i] = CGV.atoi(datas[3 + an.length
							+ ab.length + i]);
				}
			}
		}

		this.version = VERSION_NEW;
	}
}
