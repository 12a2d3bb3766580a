// Stand-in for the JNI bridge into the cocos2d-x game engine, which is not part of this build.
package com.smile.interfacejni;

public class InterfaceJni {
	public static void endExcute() {
	}
}
