// Stand-in for the Umeng share SDK (not served): the share record a result is reported with; it
// holds nothing here.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
