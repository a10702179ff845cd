/*
 * Exposes native routines from the valnovio library, which the static initializer loads when the
 * class is first used: a version query, signing, public-key encryption, a mode switch, and
 * triple-DES, whose convenience wrappers always pass keyLength 1.
 */
package com.valnovio.wepayplatform;

public class ValnovioCrypto{
	
	public static native String getVersion();
	public static native String Sign(String sourcedata, String pukFilePath);
	public static native String Public_Encrypt(String data, String Pik);

	public static native String TripleDes_Encrypt_Byte(byte[] Data, byte[] Key,int keyLength);
	public static String TripleDes_Encrypt(byte[] Data, byte[] Key) {
		return TripleDes_Encrypt_Byte(Data, Key, 1);
	}

	public static native String TripleDes_Decrypt_Byte(byte[] Data, byte[] Key,int keyLength);
	public static String TripleDes_Decrypt(byte[] Data, byte[] Key) {
		return TripleDes_Decrypt_Byte(Data, Key, 1);
	}

	public static native void Mode(int Model);
	
	static {
		System.loadLibrary("valnovio");
	}	

}
