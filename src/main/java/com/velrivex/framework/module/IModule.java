/*
 * Dispatches by method name, with untyped arguments and an untyped result.
 */
package com.velrivex.framework.module;

/**
 * 模块接口：ModuleLoader 加载的模块（页面）都实现它，外部通过方法名调用模块的方法
 */
public interface IModule {

	Object callMethod(String name, Object... params);
}
