/*
 * Maps report categories between the numeric codes 1–6 and display labels supplied by
 * BaseActivity.instance. Each constant overrides getType for its code and toString for its label,
 * and the two static lookups convert back the other way. Every label call reads
 * BaseActivity.instance, so it must be set first.
 */
package com.lanveria.customer.service.inform;

import com.lanveria.customer.service.activity.BaseActivity;

public enum InformType {
	CHEAT {
		@Override
		public int getType() {
			return 1;
		}

		@Override
		public String toString() {
			return BaseActivity.instance.getInformType1();
		}
	},
	ADVERTISEMENT {
		@Override
		public int getType() {
			return 2;
		}

		@Override
		public String toString() {
			return BaseActivity.instance.getInformType2();
		}
	},
	BRUSH {
		@Override
		public int getType() {
			return 3;
		}

		@Override
		public String toString() {
			return BaseActivity.instance.getInformType3();
		}
	},
	TOUBLE {
		@Override
		public int getType() {
			return 4;
		}

		@Override
		public String toString() {
			return BaseActivity.instance.getInformType4();
		}
	},
	DIRTY {
		@Override
		public int getType() {
			return 5;
		}

		@Override
		public String toString() {
			return BaseActivity.instance.getInformType5();
		}
	},
	OTHER {
		@Override
		public int getType() {
			return 6;
		}

		@Override
		public String toString() {
			return BaseActivity.instance.getInformTypeDescription();
		}
	};

	public abstract int getType();

	/**
	 * Codes 1–5 map to their own constants; everything else, such as 0, 6 or 7, falls through to
	 * OTHER.
	 */
	public static InformType fromType(int type) {
		if (type == 1) {
			return InformType.CHEAT;
		} else if (type == 2) {
			return InformType.ADVERTISEMENT;
		} else if (type == 3) {
			return InformType.BRUSH;
		} else if (type == 4) {
			return InformType.TOUBLE;
		} else if (type == 5) {
			return InformType.DIRTY;
		} else {
			return InformType.OTHER;
		}
	}

	/**
	 * The label is trimmed, then compared with the same five labels the constants' toString
	 * returns, so surrounding spaces still match. Anything unmatched, including OTHER's own
	 * description label, yields OTHER, and a null label throws NullPointerException at trim.
	 */
	public static InformType fromLabel(String label) {
		if (BaseActivity.instance.getInformType1().equals(label.trim())) {
			return InformType.CHEAT;
		} else if (BaseActivity.instance.getInformType2().equals(label.trim())) {
			return InformType.ADVERTISEMENT;
		} else if (BaseActivity.instance.getInformType3().equals(label.trim())) {
			return InformType.BRUSH;
		} else if (BaseActivity.instance.getInformType4().equals(label.trim())) {
			return InformType.TOUBLE;
		} else if (BaseActivity.instance.getInformType5().equals(label.trim())) {
			return InformType.DIRTY;
		} else {
			return InformType.OTHER;
		}
	}

}
