package com.zaltatro.kgmusicaidlcop.entity;

/**
 * 空接口，用于应禁止混淆的对象（数据类）实现
 */
public interface INoProguard {
}
