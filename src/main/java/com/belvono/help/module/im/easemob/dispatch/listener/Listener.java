package com.belvono.help.module.im.easemob.dispatch.listener;

/**
 * 监听接口基类
 *
 */
public interface Listener {
}
