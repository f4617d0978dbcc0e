package com.lanveria.notch;

public final class R {

	private R() {
	}

	public static final class string {

		private string() {
		}

		public static final int _notch_app_name = 0x7f0b0000;
	}

}
