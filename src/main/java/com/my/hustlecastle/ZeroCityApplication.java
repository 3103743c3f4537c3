/*
 * Adds nothing; all of its behaviour comes from AndroidCoreApplication.
 */
package com.my.hustlecastle;

public class ZeroCityApplication extends AndroidCoreApplication {
}
