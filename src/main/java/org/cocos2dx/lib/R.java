package org.cocos2dx.lib;

/**
 * Resource IDs used by the Cocos2d-x library classes.
 */
public final class R {
	private R() {}
	
	public static final class id {
		public static final int cocos_glview = 0x7f09010c;
		public static final int cocos_glview_layout = 0x7f09010d;
		public static final int cocos_frame = 0x7f09010b;
		public static final int cocos_editText = 0x7f09010a;
		private id() {}
	}
	
	public static final class layout {
		public static final int activity_cocos2dx = 0x7f0c001e;
		private layout() {}
	}
	
	public static final class drawable {
		public static final int cocos_frame_bg = 0x7f0800c8;
		private drawable() {}
	}
	
	public static final class bool {
		public static final int isSupportRunTimeScreenChange = 0x7f050068;
		private bool() {}
	}
}
