/*
 * Prints a sample plaintext made of "1000000_" and a phone number, together with its encrypt2
 * result under a fixed seed.
 */
package net.sylania.memberplay;

public class Test {
	public static void main(String args[]) throws Exception {
		String phoneNumber = "01012345678";
		String key = "AUTH_PHONE_SEED_PLACEHOLDER";
		String clearText = "1000000_" + phoneNumber;
		String encrypted = SimpleCrypto.encrypt2(key, clearText);
		

		System.out.println("clearText:"+clearText);
		System.out.println("encrypted:"+encrypted);
	}
}
