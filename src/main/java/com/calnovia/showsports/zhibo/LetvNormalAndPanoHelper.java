package com.calnovia.showsports.zhibo;

/**
 * 普通/全景播放辅助。播放页面只声明了这个类型的字段（playHelper），没有调用它的成员，
 * 所以这里没有成员。
 */
public class LetvNormalAndPanoHelper {
}
