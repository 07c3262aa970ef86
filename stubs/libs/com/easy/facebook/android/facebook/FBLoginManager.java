// Stand-in for the easy-facebook library's FBLoginManager: the app only declares a field of this type.
package com.easy.facebook.android.facebook;

public class FBLoginManager {
}
