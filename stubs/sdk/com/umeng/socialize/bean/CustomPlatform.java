// Stand-in for the Umeng share SDK (not served): a platform the app adds to the share panel; it
// holds nothing here.
package com.umeng.socialize.bean;

public class CustomPlatform {
}
