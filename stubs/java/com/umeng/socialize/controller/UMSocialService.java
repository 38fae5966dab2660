// Stand-in for Umeng's UMSocialService: the share service handed to the app's ShareUtils (nothing is called on it).
package com.umeng.socialize.controller;

public interface UMSocialService {
}
